/* Stand-in part of the backend replacement: quiz packs, sticker packs and colouring pictures. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.Call;

import static server.Content.str;

/**
 * Data: games-packs.json. A priced quiz or sticker pack has an empty fullPackPath until the caller
 * buys it; packs are "/answer/<id>.zip" and "/tietu/<id>.zip" in the storage bucket. A colouring
 * picture has a cover, an outline (bwBg) and a colour image (colorBg) under /files/tuya/.
 */
final class Games {
    private static final int P_TUYA = 2, P_CHARTLET = 3, P_ANSWER = 4;

    private final BackendServer s;
    private final Images images;
    private final Map<String, JsonObject> answers = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> tietus = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> tuyas = new LinkedHashMap<String, JsonObject>();

    private Games(BackendServer s) {
        this.s = s;
        this.images = Images.of(s);
        JsonObject data = s.data("games-packs.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("answers")) answers.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("tietus")) {
            String id = str(e.getAsJsonObject(), "id");
            tietus.put(id, e.getAsJsonObject());
            images.solid("tietu/" + id + ".png", 300, 225);
        }
        for (JsonElement e : data.getAsJsonArray("tuyas")) {
            String id = str(e.getAsJsonObject(), "id");
            tuyas.put(id, e.getAsJsonObject());
            images.solid("tuya/" + id + "_cover.png", 340, 200);
            images.outline("tuya/" + id + "_bw.png", 1024, 600);
            images.solid("tuya/" + id + "_color.png", 1024, 600);
        }
    }

    static void install(BackendServer s) {
        final Games g = new Games(s);
        s.route("/answerpack/getlist", g::answers);
        s.route("/chartlet/getlist", g::tietus);
        s.route("/tuya/getlist", g::tuyas);
        final String host = "127.0.0.1:";
        s.store.priceBooks.put(P_ANSWER, id -> g.answers.containsKey(id) ? g.answer(g.answers.get(id), true) : null);
        s.store.priceBooks.put(P_CHARTLET, id -> g.tietus.containsKey(id) ? g.tietu(g.tietus.get(id), host + s.port(), true) : null);
        s.store.priceBooks.put(P_TUYA, id -> g.tuyas.containsKey(id) ? g.tuya(g.tuyas.get(id), host + s.port(), true) : null);
        Packs.of(s).kind("answer", id -> g.answers.containsKey(id) ? answerPack(g.answers.get(id)) : null);
        Packs.of(s).kind("tietu", id -> g.tietus.containsKey(id) ? tietuPack(g.tietus.get(id)) : null);
    }

    /**
     * A quiz pack as AnswerCardsDItem and the quiz screens read it, zipped with the password id + createTime:
     * config.json (pageDetail: twelve cards, each with three option regions and the right one in "answer"),
     * and for card i page_bg_i.dut, page_lucbg_i.dut (the answer layer the options are cut from) and
     * page_audio_i.dut (the question, short silence).
     */
    private static byte[] answerPack(JsonObject a) throws IOException {
        String id = str(a, "id");
        int w = 640, h = 360, side = 160;
        byte[] bg = Packs.png(w, h, 0x90CAF9), layer = Packs.png(w, h, 0xFFB300), audio = Packs.silence(300);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        JsonArray cards = new JsonArray();
        for (int i = 0; i < 12; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("index", i);
            card.addProperty("page_bg", "page_bg_" + i);
            card.addProperty("question", "第" + (i + 1) + "题：点第" + (i % 3 + 1) + "个");
            card.addProperty("hasdone", false);
            card.addProperty("width", w);
            card.addProperty("height", h);
            JsonArray options = new JsonArray();
            for (int k = 0; k < 3; k++) {
                JsonObject op = new JsonObject();
                op.addProperty("index", k);
                op.addProperty("x", 40 + k * (side + 40));
                op.addProperty("y", 100);
                op.addProperty("width", side);
                op.addProperty("height", side);
                options.add(op);
            }
            card.add("pasterDetail", options);
            card.addProperty("answer", String.valueOf(i % 3));
            cards.add(card);
            files.put("page_bg_" + i + ".dut", bg);
            files.put("page_lucbg_" + i + ".dut", layer);
            files.put("page_audio_" + i + ".dut", audio);
        }
        JsonObject config = new JsonObject();
        config.addProperty("id", id);
        config.addProperty("packName", "answer" + id);
        config.addProperty("pageTotal", cards.size());
        config.add("pageDetail", cards);
        files.put("config.json", BackendServer.GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
        return Packs.zip(id + str(a, "createTime"), files);
    }

    private boolean bought(JsonObject user, int type, String id) {
        return user != null && s.store.bought(str(user, "id"), type, id);
    }

    private static boolean free(JsonObject o) {
        return Float.parseFloat(str(o, "initialPrice")) == 0;
    }

    private JsonArray buyRecords(JsonObject user, int type, Map<String, JsonObject> products) {
        JsonArray list = new JsonArray();
        for (JsonObject o : products.values()) {
            if (!bought(user, type, str(o, "id"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("productId", str(o, "id"));
            r.addProperty("productType", type);
            r.addProperty("initialPrice", str(o, "initialPrice"));
            list.add(r);
        }
        return list;
    }

    /** A quiz pack as vo.AnswerPage reads it. */
    private JsonObject answer(JsonObject a, boolean bought) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("fullPackPath", free(a) || bought ? "/answer/" + str(a, "id") + ".zip" : "");
        o.addProperty("initialPrice", str(a, "initialPrice"));
        o.addProperty("createTime", str(a, "createTime"));
        o.addProperty("buy", bought);
        return o;
    }

    /** The quiz packs named in ids ("1#2#3"), in that order. */
    private JsonElement answers(Call call) {
        JsonObject user = s.store.user(call);
        String ids = call.str("ids").isEmpty() ? "1#2#3#4#5#6" : call.str("ids");
        JsonArray list = new JsonArray();
        for (String id : Content.ids(ids)) {
            if (answers.containsKey(id)) list.add(answer(answers.get(id), bought(user, P_ANSWER, id)));
        }
        JsonObject r = new JsonObject();
        r.addProperty("totalResult", list.size());
        r.addProperty("totalPage", 1);
        r.add("list", list);
        r.add("buyRecordsList", buyRecords(user, P_ANSWER, answers));
        return r;
    }

    /** A sticker pack as vo.Tietu reads it (initialPrice a whole number of coins). */
    private JsonObject tietu(JsonObject t, String host, boolean bought) {
        String id = str(t, "id");
        JsonObject o = new JsonObject();
        o.addProperty("cover", host + images.solid("tietu/" + id + ".png", 300, 225));
        o.addProperty("createTime", str(t, "createTime"));
        o.addProperty("id", id);
        o.addProperty("initialPrice", t.get("initialPrice").getAsInt());
        o.addProperty("name", str(t, "name"));
        o.addProperty("fullPackPath", free(t) || bought ? "/tietu/" + id + ".zip" : "");
        return o;
    }

    /**
     * A sticker pack as ActivityTietu and ActivityTietuDo read it, zipped with the password id + createTime:
     * config.json (pageTotal, pageDetail: each page's index and its stickers' places on the 1365x600
     * background), and for each page i: the background page_bg_i, the ghost layer page_lucbg_i and the sticker
     * layer page_paster_i (each sticker is cut from both at its place), the thumbnail page_small_i, the page's
     * audio page_audio_i.mp3 and each sticker's audio page_audio_i_j.mp3.
     */
    private static byte[] tietuPack(JsonObject t) throws IOException {
        int[] colours = {0xE53935, 0x1E88E5, 0x8E24AA, 0xF4511E};
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        JsonArray pages = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonArray stickers = new JsonArray();
            for (int j = 0; j < 2; j++) {
                JsonObject e = new JsonObject();
                e.addProperty("x", 350 + 450 * j);
                e.addProperty("y", 120 + 80 * i);
                e.addProperty("width", 200 - 50 * j);
                e.addProperty("height", 150 + 50 * j);
                stickers.add(e);
                files.put("page_audio_" + i + "_" + j + ".mp3", Packs.silence(300));
            }
            JsonObject page = new JsonObject();
            page.addProperty("index", i);
            page.add("pasterDetail", stickers);
            pages.add(page);
            int colour = colours[(i + Integer.parseInt(str(t, "id"))) % colours.length];
            files.put("page_bg_" + i + ".dut", Packs.png(1365, 600, 0xC8E6C9));
            files.put("page_lucbg_" + i + ".dut", Packs.png(1365, 600, 0x9E9E9E));
            files.put("page_paster_" + i + ".dut", Packs.png(1365, 600, colour));
            files.put("page_small_" + i + ".dut", Packs.png(275, 162, colour));
            files.put("page_audio_" + i + ".mp3", Packs.silence(500));
        }
        JsonObject config = new JsonObject();
        config.addProperty("pageTotal", String.valueOf(pages.size()));
        config.add("pageDetail", pages);
        files.put("config.json", config.toString().getBytes("UTF-8"));
        return Packs.zip(str(t, "id") + str(t, "createTime"), files);
    }

    private JsonElement tietus(Call call) {
        JsonObject user = s.store.user(call);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonObject t : tietus.values()) list.add(tietu(t, call.url(""), bought(user, P_CHARTLET, str(t, "id"))));
        JsonObject r = Content.page(list, call.num("currentPage", 1), call.num("showCount", 20));
        r.remove("totalPage");
        JsonArray records = new JsonArray();
        for (JsonElement e : buyRecords(user, P_CHARTLET, tietus)) {
            JsonObject b = new JsonObject();
            b.addProperty("productId", str(e.getAsJsonObject(), "productId"));
            records.add(b);
        }
        r.add("buyRecordsList", records);
        return r;
    }

    /** A colouring picture as vo.Tuya reads it: cover without a scheme, the two images as full addresses. */
    private JsonObject tuya(JsonObject t, String host, boolean bought) {
        String id = str(t, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("cover", host + images.solid("tuya/" + id + "_cover.png", 340, 200));
        o.addProperty("colorBg", "http://" + host + images.solid("tuya/" + id + "_color.png", 1024, 600));
        o.addProperty("bwBg", "http://" + host + images.outline("tuya/" + id + "_bw.png", 1024, 600));
        o.addProperty("initialPrice", t.get("initialPrice").getAsFloat());
        o.addProperty("isBuy", bought ? 1 : 0);
        return o;
    }

    private JsonElement tuyas(Call call) {
        JsonObject user = s.store.user(call);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonObject t : tuyas.values()) list.add(tuya(t, call.url(""), bought(user, P_TUYA, str(t, "id"))));
        return Content.page(list, call.num("currentPage", 1), call.num("showCount", 6));
    }
}
