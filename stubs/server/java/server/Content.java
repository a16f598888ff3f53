/* Stand-in part of the backend replacement: the book shop (age groups, classifies, tag classifies, book lists and detail, specials, the recommend board), download counts, reading records and the book packs. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

/**
 * Data: content-books.json (books, series) and content-shop.json (age groups, tag groups, specials,
 * menus of /books/getlist, recommend slots). A book's fullPackPath is given only when it is free, or
 * the caller bought it, or the caller is a VIP; covers are "/files/cover/<id>.png".
 */
final class Content {
    private final BackendServer s;
    private final Images images;
    private final Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> seriesNames = new HashMap<String, String>();
    private final Map<String, JsonObject> tags = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
    private final JsonObject shop;
    private final JsonArray homeAds;
    /** Reading records, newest first. */
    private final List<JsonObject> records = new ArrayList<JsonObject>();
    private int recordIds = 0;

    private Content(BackendServer s) {
        this.s = s;
        this.images = Images.of(s);
        JsonObject data = s.data("content-books.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject o = e.getAsJsonObject();
            seriesNames.put(str(o, "id"), str(o, "name"));
            images.solid("series/" + str(o, "id") + ".png", 120, 120);
        }
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            books.put(str(o, "id"), o);
            images.solid("cover/" + str(o, "id") + ".png", 210, 283);
        }
        shop = s.data("content-shop.json").getAsJsonObject();
        for (JsonElement e : shop.getAsJsonArray("ageGroups")) {
            images.solid("age/" + str(e.getAsJsonObject(), "id") + ".png", 120, 120);
        }
        for (JsonElement e : shop.getAsJsonArray("tagGroups")) {
            JsonObject g = e.getAsJsonObject();
            groups.put(str(g, "classifyCode"), g);
            for (JsonElement t : g.getAsJsonArray("tags")) {
                JsonObject tag = t.getAsJsonObject();
                tag.addProperty("classifyCode", str(g, "classifyCode"));
                tags.put(str(tag, "id"), tag);
                images.solid("classify/" + str(tag, "id") + ".png", 254, 247);
            }
        }
        for (JsonElement e : shop.getAsJsonArray("specials")) {
            String id = str(e.getAsJsonObject(), "id");
            images.solid("special/" + id + ".png", 548, 294);
            images.solid("banner/" + id + ".png", 1233, 346);
        }
        for (JsonElement e : shop.getAsJsonArray("recommends")) slotIcon(str(e.getAsJsonObject(), "rposId"));
        homeAds = s.data("content-home.json").getAsJsonObject().getAsJsonArray("ads");
    }

    static void install(BackendServer s) {
        final Content c = new Content(s);
        s.route("/storeClassify/getAgeGroup", c::ageGroups);
        s.route("/storeClassify/getStoreClassifylist", c::storeClassifies);
        s.route("/bookTagClassify/getTagClassifylist", c::tagClassifies);
        s.route("/bookTagClassify/getBookListByTagClassify", c::booksByTag);
        s.route("/books/getlist", c::bookList);
        s.route("/books/inDetail", c::inDetail);
        s.route("/books/getBook", c::getBook);
        s.route("/books/getRelatedBookList", c::relatedList);
        s.route("/special/list", c::specials);
        s.route("/special/inDetail", c::specialDetail);
        s.route("/recommend/list", c::recommends);
        s.route("/download/incr", c::incr);
        s.route("/reading/addRecord", c::addRecord);
        s.route("/reading/getReadingRecord", c::readingRecords);
        s.store.priceBooks.put(1, id -> c.books.containsKey(id) ? c.book(c.books.get(id), "127.0.0.1:" + s.port(), true) : null);
        Packs.of(s).kind("book", c::pack);
    }

    private static final int[] PAGE_COLOURS = {0xFFE0B2, 0xC8E6C9, 0xBBDEFB, 0xF8BBD0};

    /**
     * A book's pack, "/book/<id>.zip" with the password id + createTime: config.json (vo.Book), and for
     * each page i page_bg_i, page_subtext_i, page_small_i (.dut pictures) and page_audio_i.mp3 (silence);
     * one colouring page (tuya_small_0, tuya_color_0, tuya_black_0).
     */
    private byte[] pack(String id) throws IOException {
        JsonObject b = books.get(id);
        if (b == null) return null;
        int pages = Integer.parseInt(str(b, "pageNum"));
        JsonObject config = new JsonObject();
        config.addProperty("bookName", str(b, "name"));
        config.addProperty("id", id);
        config.addProperty("bookType", 3);
        config.addProperty("pageTotal", pages);
        config.addProperty("isPreviews", 0);
        config.addProperty("tuyaPages", 1);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("config.json", BackendServer.GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < pages; i++) {
            int rgb = PAGE_COLOURS[i % PAGE_COLOURS.length];
            files.put("page_bg_" + i + ".dut", Packs.png(800, 480, rgb));
            files.put("page_subtext_" + i + ".dut", subtitle());
            files.put("page_small_" + i + ".dut", Packs.png(120, 72, rgb));
            files.put("page_audio_" + i + ".mp3", Packs.silence(1000));
        }
        files.put("tuya_small_0.dut", Packs.png(120, 72, 0xFFFFFF));
        files.put("tuya_color_0.dut", Packs.png(800, 480, 0xFFFFFF));
        files.put("tuya_black_0.dut", Packs.png(800, 480, -1));
        return Packs.zip(id + str(b, "createTime"), files);
    }

    /** A page's subtitle layer: page-sized and clear but for one dark strip along the bottom. */
    private static byte[] subtitle() throws IOException {
        BufferedImage img = new BufferedImage(800, 480, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 420, 800, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ shared helpers

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean has(JsonObject o, String arrayName, String value) {
        JsonElement e = o.get(arrayName);
        if (e == null || !e.isJsonArray()) return false;
        for (JsonElement v : e.getAsJsonArray()) if (v.getAsString().equals(value)) return true;
        return false;
    }

    /** One page (1-based; below 1 means the first) of a list: totalResult, totalPage, list. */
    static JsonObject page(List<? extends JsonElement> all, int currentPage, int showCount) {
        if (showCount < 1) showCount = 10;
        if (currentPage < 1) currentPage = 1;
        JsonArray list = new JsonArray();
        for (int i = (currentPage - 1) * showCount; i < Math.min(all.size(), currentPage * showCount); i++) list.add(all.get(i));
        JsonObject r = new JsonObject();
        r.addProperty("totalResult", all.size());
        r.addProperty("totalPage", (all.size() + showCount - 1) / showCount);
        r.add("list", list);
        return r;
    }

    /** The ids of a "1#2#3" (or comma) list. */
    static String[] ids(String joined) {
        return joined.isEmpty() ? new String[0] : joined.split("[#,]");
    }

    // ------------------------------------------------------------------ books

    private boolean open(JsonObject b, JsonObject user) {
        return Float.parseFloat(str(b, "initialPrice")) == 0
                || user != null && (s.store.isVip(user) || s.store.bought(str(user, "id"), 1, str(b, "id")));
    }

    private boolean bought(JsonObject b, JsonObject user) {
        return user != null && s.store.bought(str(user, "id"), 1, str(b, "id"));
    }

    /** A book as vo.BookItem reads it. */
    private JsonObject book(JsonObject b, String host, boolean open) {
        String id = str(b, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(b, "name"));
        o.addProperty("publisher", str(b, "publisher"));
        o.addProperty("cover", host + images.solid("cover/" + id + ".png", 210, 283));
        o.addProperty("description", str(b, "description"));
        o.addProperty("publClientType", "1");
        o.addProperty("hasAudio", "1");
        o.addProperty("pageNum", str(b, "pageNum"));
        o.addProperty("language", "1");
        o.addProperty("initialPrice", str(b, "initialPrice"));
        o.addProperty("paperPrice", "0.0");
        o.addProperty("previewsPackPath", "/preview/" + id + ".zip");
        o.addProperty("fullPackPath", open ? "/book/" + id + ".zip" : "");
        o.addProperty("previewsPackSize", str(b, "previewsPackSize"));
        o.addProperty("fullPackSize", str(b, "fullPackSize"));
        o.addProperty("createTime", str(b, "createTime"));
        o.addProperty("timedRelease", "");
        o.addProperty("status", "2");
        o.addProperty("downloadsTotal", str(b, "downloadsTotal"));
        o.addProperty("shareType", "0");
        o.addProperty("chargeType", str(b, "chargeType"));
        return o;
    }

    private JsonArray books(List<JsonObject> list, Call call) {
        JsonObject user = s.store.user(call);
        JsonArray out = new JsonArray();
        for (JsonObject b : list) out.add(book(b, call.url(""), open(b, user)));
        return out;
    }

    private List<JsonElement> bookElements(List<JsonObject> list, Call call) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonElement e : books(list, call)) out.add(e);
        return out;
    }

    private static final Comparator<JsonObject> HOT = (a, b) -> {
        int d = b.get("downloadsTotal").getAsInt() - a.get("downloadsTotal").getAsInt();
        return d != 0 ? d : str(a, "id").compareTo(str(b, "id"));
    };
    private static final Comparator<JsonObject> NEW = (a, b) -> str(b, "createTime").compareTo(str(a, "createTime"));

    /** Books of an age group ("" and "0" mean all ages). */
    private List<JsonObject> ofAge(String ageGroup) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : books.values()) {
            if (ageGroup.isEmpty() || ageGroup.equals("0") || has(b, "ageGroups", ageGroup)) list.add(b);
        }
        return list;
    }

    private JsonObject bookOf(Call call) throws ApiError {
        JsonObject b = books.get(call.str("id"));
        if (b == null) throw new ApiError(-1, "图书不存在");
        return b;
    }

    /** /books/getlist: category is the shop menu (1 recommended, 2 hot, 3 new, 4 and 5 the two series menus). */
    private JsonElement bookList(Call call) {
        String category = call.str("category");
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<JsonObject> aged = ofAge(call.str("ageGroup"));
        if (category.equals("2") || category.equals("3")) {
            list.addAll(aged);
            list.sort(category.equals("2") ? HOT : NEW);
        } else if (shop.getAsJsonObject("menus").has(category)) {
            for (JsonElement id : shop.getAsJsonObject("menus").getAsJsonArray(category)) {
                JsonObject b = books.get(id.getAsString());
                if (b != null && aged.contains(b)) list.add(b);
            }
        }
        return page(bookElements(list, call), call.num("currentPage", 1), call.num("showCount", 10));
    }

    /** Books sharing a tag with b, most shared tags first, then the most downloaded. */
    private List<JsonObject> related(JsonObject b) {
        final Map<JsonObject, Integer> shared = new HashMap<JsonObject, Integer>();
        for (JsonObject o : books.values()) {
            if (o == b) continue;
            int n = 0;
            for (JsonElement t : b.getAsJsonArray("tags")) if (has(o, "tags", t.getAsString())) n++;
            if (n > 0) shared.put(o, n);
        }
        List<JsonObject> list = new ArrayList<JsonObject>(shared.keySet());
        list.sort((x, y) -> shared.get(y) - shared.get(x) != 0 ? shared.get(y) - shared.get(x) : HOT.compare(x, y));
        return list;
    }

    private JsonElement inDetail(Call call) throws ApiError {
        JsonObject b = bookOf(call);
        JsonObject user = s.store.user(call);
        JsonObject info = new JsonObject();
        info.add("book", book(b, call.url(""), open(b, user)));
        info.addProperty("buys", bought(b, user) ? 1 : 0);
        JsonObject r = new JsonObject();
        r.add("bookInfo", info);
        JsonArray series = new JsonArray();
        String seriesId = str(b, "seriesId");
        if (call.num("hasSeries", 1) == 1 && !seriesId.isEmpty()) {
            for (JsonObject o : books.values()) {
                if (!seriesId.equals(str(o, "seriesId"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("seriesIcon", call.url(images.solid("series/" + seriesId + ".png", 120, 120)));
                item.addProperty("seriesName", seriesNames.get(seriesId));
                item.addProperty("bookId", str(o, "id"));
                item.addProperty("seriesId", seriesId);
                item.addProperty("bookName", str(o, "name"));
                item.addProperty("seriesNo", str(o, "seriesNo"));
                series.add(item);
            }
        }
        r.add("seriesInfo", series);
        JsonArray recommends = new JsonArray();
        if (call.num("hasRecommend", 1) == 1) {
            List<JsonObject> list = related(b);
            List<JsonObject> hot = new ArrayList<JsonObject>(books.values());
            hot.sort(HOT);
            for (JsonObject o : hot) if (o != b && !list.contains(o)) list.add(o);
            int max = call.num("maxLimit", 4);
            for (JsonObject o : list.subList(0, Math.min(max, list.size()))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(o, "id"));
                item.addProperty("cover", call.url(images.solid("cover/" + str(o, "id") + ".png", 210, 283)));
                item.addProperty("name", str(o, "name"));
                recommends.add(item);
            }
        }
        r.add("recommendInfo", recommends);
        return r;
    }

    private JsonElement getBook(Call call) throws ApiError {
        JsonObject b = bookOf(call);
        JsonObject user = s.store.user(call);
        JsonObject r = new JsonObject();
        r.add("book", book(b, call.url(""), open(b, user)));
        r.addProperty("buys", bought(b, user) ? "1" : "0");
        return r;
    }

    private JsonElement relatedList(Call call) throws ApiError {
        JsonObject r = new JsonObject();
        r.add("list", books(related(bookOf(call)), call));
        return r;
    }

    private JsonElement incr(Call call) throws ApiError {
        JsonObject b = books.get(call.str("bookId"));
        if (b == null) throw new ApiError(-1, "图书不存在");
        synchronized (this) {
            if (call.str("downStatus").equals("1")) b.addProperty("downloadsTotal", b.get("downloadsTotal").getAsInt() + 1);
        }
        JsonObject r = new JsonObject();
        r.addProperty("bookId", str(b, "id"));
        r.addProperty("downloadsTotal", str(b, "downloadsTotal"));
        return r;
    }

    // ------------------------------------------------------------------ classifies

    private JsonElement ageGroups(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : shop.getAsJsonArray("ageGroups")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("ageGroup", str(a, "ageGroup"));
            o.addProperty("ageGroupFlag", "1");
            o.addProperty("classifyCode", "age");
            o.addProperty("icon", call.url(images.solid("age/" + str(a, "id") + ".png", 120, 120)));
            o.addProperty("id", str(a, "id"));
            o.addProperty("name", str(a, "name"));
            o.addProperty("orderNo", str(a, "orderNo"));
            o.addProperty("parentId", "0");
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private boolean tagOfAge(JsonObject tag, String ageGroup) {
        return ageGroup.isEmpty() || ageGroup.equals("0") || has(tag, "ageGroups", ageGroup);
    }

    /** A tag classify as vo.Category reads it. */
    private JsonObject category(JsonObject tag, String ageGroup, Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("ageGroup", ageGroup);
        o.addProperty("ageGroupFlag", "1");
        o.addProperty("classifyCode", str(tag, "classifyCode"));
        o.addProperty("description", str(tag, "name"));
        o.addProperty("icon", call.url(images.solid("classify/" + str(tag, "id") + ".png", 254, 247)));
        o.addProperty("id", str(tag, "id"));
        o.addProperty("name", str(tag, "name"));
        o.addProperty("flag", str(tag, "flag"));
        o.addProperty("storeId", "1");
        return o;
    }

    /** The shop's classifies of an age group (vo.Classify), paged. */
    private JsonElement storeClassifies(Call call) {
        String age = call.str("ageGroup");
        List<JsonElement> list = new ArrayList<JsonElement>();
        int order = 0;
        for (JsonObject tag : tags.values()) {
            order++;
            if (!tagOfAge(tag, age)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("appId", "1");
            o.addProperty("classifyLabel", "2");
            o.addProperty("classifyCode", str(tag, "classifyCode"));
            o.addProperty("description", str(tag, "name"));
            o.addProperty("icon", call.url(images.solid("classify/" + str(tag, "id") + ".png", 254, 247)));
            o.addProperty("storeId", "1");
            o.addProperty("id", str(tag, "id"));
            o.addProperty("orderNo", String.valueOf(order));
            o.addProperty("name", str(tag, "name"));
            o.addProperty("flag", str(tag, "flag"));
            o.addProperty("parentId", str(groups.get(str(tag, "classifyCode")), "id"));
            list.add(o);
        }
        return page(list, call.num("currentPage", 1), call.num("showCount", 20));
    }

    /** Every tag group with its tags of an age group (vo.Categorys). */
    private JsonElement tagClassifies(Call call) {
        String age = call.str("ageGroup");
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("ageGroup", age);
            o.addProperty("ageGroupFlag", "1");
            o.addProperty("classifyCode", str(g, "classifyCode"));
            o.addProperty("description", str(g, "name"));
            o.addProperty("icon", "");
            o.addProperty("id", str(g, "id"));
            o.addProperty("name", str(g, "name"));
            JsonArray children = new JsonArray();
            for (JsonElement t : g.getAsJsonArray("tags")) {
                if (tagOfAge(t.getAsJsonObject(), age)) children.add(category(t.getAsJsonObject(), age, call));
            }
            o.add("list", children);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /**
     * Books of a tag classify (id), or of a whole tag group (classifyCode) when id is empty. A tag
     * with flag 1 (hot) or 2 (new) holds every book in that order; otherwise orderType 0 is hot
     * (downloads) and 1 is new (createTime).
     */
    private JsonElement booksByTag(Call call) throws ApiError {
        String id = call.str("id"), code = call.str("classifyCode"), storeId = call.str("storeId");
        JsonObject tag = tags.get(id);
        JsonObject group = groups.get(code);
        if (tag == null && (!id.isEmpty() || group == null)) throw new ApiError(-1, "分类不存在");
        String flag = tag == null ? "0" : str(tag, "flag");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : ofAge(call.str("ageGroup"))) {
            if (!storeId.isEmpty() && !storeId.equals(str(b, "storeId"))) continue;
            if (tag != null && flag.equals("0") && !has(b, "tags", id)) continue;
            if (tag == null) {
                boolean in = false;
                for (JsonElement t : group.getAsJsonArray("tags")) in |= has(b, "tags", str(t.getAsJsonObject(), "id"));
                if (!in) continue;
            }
            list.add(b);
        }
        boolean hot = flag.equals("1") || flag.equals("0") && call.num("orderType", 1) == 0;
        list.sort(hot ? HOT : NEW);
        return page(bookElements(list, call), call.num("currentPage", 1), call.num("showCount", 20));
    }

    // ------------------------------------------------------------------ specials and the recommend board

    /** A special as vo.Special reads it; sortIds holds its books. */
    private JsonObject special(JsonObject sp, Call call) {
        String id = str(sp, "id");
        String[] bookIds = ids(str(sp, "sortIds"));
        JsonObject first = bookIds.length > 0 ? books.get(bookIds[0]) : null;
        JsonObject o = new JsonObject();
        o.addProperty("ageGroup", str(sp, "ageGroup"));
        o.addProperty("bookId", first == null ? "" : str(first, "id"));
        o.addProperty("bookName", first == null ? "" : str(first, "name"));
        o.addProperty("cType", sp.get("cType").getAsInt());
        o.addProperty("description", str(sp, "description"));
        o.addProperty("icon", call.url(images.solid("special/" + id + ".png", 548, 294)));
        o.addProperty("id", Integer.parseInt(id));
        o.addProperty("name", str(sp, "name"));
        o.addProperty("sortIds", str(sp, "sortIds"));
        o.addProperty("remark", call.url(images.solid("banner/" + id + ".png", 1233, 346)));
        return o;
    }

    private JsonObject specialData(String id) {
        for (JsonElement e : shop.getAsJsonArray("specials")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement specials(Call call) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : shop.getAsJsonArray("specials")) list.add(special(e.getAsJsonObject(), call));
        return page(list, call.num("currentPage", 1), call.num("showCount", 10));
    }

    private JsonElement specialDetail(Call call) throws ApiError {
        JsonObject sp = specialData(call.str("classifyId"));
        if (sp == null || sp.get("cType").getAsInt() != call.num("cType", 2)) throw new ApiError(-1, "专题不存在");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String id : ids(str(sp, "sortIds"))) if (books.containsKey(id)) list.add(books.get(id));
        return page(bookElements(list, call), call.num("currentPage", 1), call.num("showCount", 10));
    }

    /** Slot 1 is the board's tall one. */
    private String slotIcon(String pos) {
        return images.solid("recommend/" + pos + ".png", pos.equals("1") ? 420 : 300, pos.equals("1") ? 600 : 290);
    }

    /** The board's slots named in rposIds; extVar1 holds the slot's book, category, special or ad as JSON text. */
    private JsonElement recommends(Call call) {
        String[] wanted = ids(call.str("rposIds").isEmpty() ? "1#2#3#4#5#6#7" : call.str("rposIds"));
        JsonArray list = new JsonArray();
        int rcId = 0;
        for (JsonElement e : shop.getAsJsonArray("recommends")) {
            JsonObject rec = e.getAsJsonObject();
            rcId++;
            String pos = str(rec, "rposId"), obj = str(rec, "objId");
            boolean asked = false;
            for (String w : wanted) asked |= w.equals(pos);
            if (!asked) continue;
            int type = rec.get("rType").getAsInt();
            JsonObject target = null;
            if (type == 1 && books.containsKey(obj)) target = book(books.get(obj), call.url(""), open(books.get(obj), null));
            if (type == 3 && tags.containsKey(obj)) target = category(tags.get(obj), "0", call);
            if (type == 4 && specialData(obj) != null) target = special(specialData(obj), call);
            if (type == 5) {
                for (JsonElement ad : homeAds) if (str(ad.getAsJsonObject(), "id").equals(obj)) target = Home.ad(ad.getAsJsonObject(), call, images);
            }
            if (target == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("extVar1", BackendServer.GSON.toJson(target));
            o.addProperty("icon", call.url(slotIcon(pos)));
            o.addProperty("rType", type);
            o.addProperty("rmId", 1);
            o.addProperty("rcId", rcId);
            o.addProperty("description", str(target, "name"));
            o.addProperty("extVar2", "");
            o.addProperty("objId", Integer.parseInt(obj));
            o.addProperty("rposId", Integer.parseInt(pos));
            o.addProperty("rmName", str(rec, "rmName"));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    // ------------------------------------------------------------------ reading records

    private JsonObject userOf(Call call) throws ApiError {
        JsonObject user = s.store.user(call);
        if (user == null) throw new ApiError(-2, "请先登录");
        return user;
    }

    /** Adds a reading record of the caller's book, or moves the existing one to the top with the new time. */
    private synchronized JsonElement addRecord(Call call) throws ApiError {
        JsonObject user = userOf(call);
        JsonObject b = books.get(call.str("bookId"));
        if (b == null) throw new ApiError(-1, "图书不存在");
        String now = s.store.now().format(Store.DATE);
        JsonObject record = null;
        for (JsonObject r : records) {
            if (str(r, "userId").equals(str(user, "id")) && str(r, "bookId").equals(str(b, "id"))) record = r;
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", String.valueOf(++recordIds));
            record.addProperty("userId", str(user, "id"));
            record.addProperty("bookId", str(b, "id"));
            record.addProperty("bookName", str(b, "name"));
            record.addProperty("createTime", now);
            record.addProperty("lastPageNo", "0");
        }
        records.remove(record);
        records.add(0, record);
        record.addProperty("lastReadTime", now);
        JsonObject r = new JsonObject();
        r.addProperty("reportId", str(record, "id"));
        return r;
    }

    private synchronized JsonElement readingRecords(Call call) throws ApiError {
        JsonObject user = userOf(call);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonObject r : records) {
            if (!str(r, "userId").equals(str(user, "id"))) continue;
            JsonObject b = books.get(str(r, "bookId"));
            JsonObject o = r.deepCopy();
            o.addProperty("buys", bought(b, user) ? 1 : 0);
            o.add("book", book(b, call.url(""), open(b, user)));
            list.add(o);
        }
        return page(list, call.num("currentPage", 1), call.num("showCount", 10));
    }
}
