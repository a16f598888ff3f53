/* Stand-in part of the backend replacement: ads, the lottery link, its web pages, recommended apps, shares and usage reports. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

import static server.Content.str;

/**
 * Data: content-home.json. Ads stand at a position ("1000" is the main page's popup); web pages
 * are served as HTML under /web/ with buttons for the app's script bridges (actionIntercept,
 * javaMethod).
 */
final class Home {
    private final BackendServer s;
    private final Images images;
    private final JsonObject data;
    /** Shares and usage events reported, in order. */
    private final List<JsonObject> shares = new ArrayList<JsonObject>();
    private final List<JsonElement> events = new ArrayList<JsonElement>();
    private final Random random = new Random();

    private Home(BackendServer s) {
        this.s = s;
        this.images = Images.of(s);
        this.data = s.data("content-home.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("ads")) images.solid("ad/" + str(e.getAsJsonObject(), "id") + ".png", 800, 480);
        // an empty zip archive stands in for each app's package
        byte[] emptyZip = new byte[22];
        emptyZip[0] = 0x50;
        emptyZip[1] = 0x4b;
        emptyZip[2] = 0x05;
        emptyZip[3] = 0x06;
        for (JsonElement e : data.getAsJsonArray("apps")) {
            String id = str(e.getAsJsonObject(), "app_id");
            images.solid("app/" + id + ".png", 120, 120);
            images.file("apk/" + id + ".apk", emptyZip);
        }
    }

    static void install(BackendServer s) {
        final Home h = new Home(s);
        s.route("/ad/get", h::ads);
        s.route("/activity/get", h::activity);
        s.route("/apprecommend/getlist", h::apps);
        s.route("/share/add", h::share);
        s.route("/collection/dataCollection", h::collect);
        s.files("/web/", h::page);
    }

    /** An ad as the app's parsers read it: parameterValue is the parameters' JSON as text, "" when none. */
    static JsonObject ad(JsonObject a, Call call, Images images) {
        String id = str(a, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("imgUrl", "http://" + call.url(images.solid("ad/" + id + ".png", 800, 480)));
        o.addProperty("outsideUrl", a.has("page") ? "http://" + call.url("/web/" + str(a, "page")) : "");
        o.addProperty("adType", str(a, "adType"));
        o.addProperty("innerFlag", str(a, "innerFlag"));
        JsonArray params = a.getAsJsonArray("params");
        o.addProperty("parameterValue", params.size() == 0 ? "" : BackendServer.GSON.toJson(params));
        o.addProperty("name", str(a, "name"));
        o.addProperty("description", str(a, "description"));
        return o;
    }

    /** The ads at the positions in ids ("1#2"), in that order, whose status is the one asked for. */
    private JsonElement ads(Call call) {
        String status = call.str("status").isEmpty() ? "1" : call.str("status");
        JsonArray list = new JsonArray();
        for (String position : Content.ids(call.str("ids"))) {
            for (JsonElement e : data.getAsJsonArray("ads")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "position").equals(position) && str(a, "status").equals(status)) list.add(ad(a, call, images));
            }
        }
        return list;
    }

    /** The running activity's page (the lottery); res_code -3 when none runs. */
    private JsonElement activity(Call call) throws ApiError {
        JsonElement a = data.get("activity");
        if (a == null || a.isJsonNull()) throw new ApiError(-3, "暂无活动");
        JsonObject r = new JsonObject();
        r.addProperty("linkUrl", "http://" + call.url("/web/" + str(a.getAsJsonObject(), "page")));
        r.addProperty("description", str(a.getAsJsonObject(), "description"));
        return r;
    }

    /**
     * A page of content-home.json. Its actions are buttons for the actionIntercept bridge, or with
     * "link" in-app action links (host action.qualatec.dadwheregoing). A page with "lottery" offers
     * one draw a day: the query's timestamp is the last draw (seconds); the draw hands the time to
     * the page's android.saveTime bridge and shows a prize picked at random.
     */
    private byte[] page(String name, Call call) {
        JsonElement e = data.getAsJsonObject("pages").get(name);
        if (e == null) return null;
        JsonObject p = e.getAsJsonObject();
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(esc(str(p, "title"))).append("</title></head>")
                .append("<body style=\"font-family:sans-serif;text-align:center;background:#fff7e0;color:#333\">")
                .append("<h1>").append(esc(str(p, "title"))).append("</h1><p>").append(esc(str(p, "text"))).append("</p>");
        if (p.has("lottery")) {
            JsonObject lottery = p.getAsJsonObject("lottery");
            long last = call.str("timestamp").matches("\\d{1,12}") ? Long.parseLong(call.str("timestamp")) : 0;
            LocalDate today = LocalDate.now();
            if (Instant.ofEpochSecond(last).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) {
                html.append("<p id=\"done\">").append(esc(str(lottery, "done"))).append("</p>");
            } else {
                JsonArray prizes = lottery.getAsJsonArray("prizes");
                String prize = prizes.get(random.nextInt(prizes.size())).getAsString();
                html.append("<p><button id=\"draw\" onclick=\"if(window.android)android.saveTime('")
                        .append(System.currentTimeMillis() / 1000).append("');document.getElementById('prize').innerHTML='")
                        .append(esc(prize)).append("';this.disabled=true\">").append(esc(str(lottery, "draw")))
                        .append("</button></p><p id=\"prize\"></p>");
            }
        }
        JsonArray actions = p.getAsJsonArray("actions");
        for (int i = 0; i < actions.size(); i++) {
            JsonObject a = actions.get(i).getAsJsonObject();
            if (a.has("link")) {
                StringBuilder href = new StringBuilder("http://action.qualatec.dadwheregoing/?actionUrl=").append(str(a, "actionUrl"));
                for (JsonElement param : a.getAsJsonArray("actionParams")) {
                    href.append('&').append(str(param.getAsJsonObject(), "key")).append('=').append(str(param.getAsJsonObject(), "value"));
                }
                html.append("<p><a href=\"").append(esc(href.toString())).append("\">").append(esc(str(a, "label"))).append("</a></p>");
            } else {
                html.append("<p><button onclick=\"go(").append(i).append(")\">").append(esc(str(a, "label"))).append("</button></p>");
            }
        }
        html.append("<p><button onclick=\"if(window.javaMethod)javaMethod.closeActivity()\">").append(esc(str(p, "close")))
                .append("</button></p><script>var actions=").append(BackendServer.GSON.toJson(actions))
                .append(";function go(i){if(window.actionIntercept)actionIntercept.doaction(JSON.stringify(actions[i]));}</script>")
                .append("</body></html>");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Recommended apps of the caller's device type (devType, "1" Android). */
    private JsonElement apps(Call call) {
        String devType = call.str("devType").isEmpty() ? "1" : call.str("devType");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "devType").equals(devType)) continue;
            String id = str(a, "app_id");
            JsonObject o = a.deepCopy();
            o.remove("devType");
            o.addProperty("cover", call.url(images.solid("app/" + id + ".png", 120, 120)));
            o.addProperty("appUrl", "http://" + call.url("/files/apk/" + id + ".apk"));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** Records a share (of a book when bookId is set); the reply gives its id and the book's share count. */
    private synchronized JsonElement share(Call call) {
        JsonObject user = s.store.user(call);
        JsonObject share = new JsonObject();
        share.addProperty("id", String.valueOf(shares.size() + 1));
        share.addProperty("userId", user == null ? "" : str(user, "id"));
        share.addProperty("bookId", call.str("bookId"));
        share.addProperty("ctxUrl", call.str("ctxUrl"));
        share.addProperty("ctxType", call.str("ctxType"));
        share.addProperty("description", call.str("description"));
        shares.add(share);
        int count = 0;
        for (JsonObject o : shares) if (str(o, "bookId").equals(call.str("bookId"))) count++;
        JsonObject r = new JsonObject();
        r.addProperty("id", str(share, "id"));
        r.addProperty("shareCount", count);
        return r;
    }

    /** Keeps the usage events of a report; the reply counts them. */
    private synchronized JsonElement collect(Call call) {
        JsonElement d = call.params.get("data");
        int n = 0;
        if (d != null && d.isJsonArray()) {
            for (JsonElement e : d.getAsJsonArray()) events.add(e);
            n = d.getAsJsonArray().size();
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", n);
        return r;
    }
}
