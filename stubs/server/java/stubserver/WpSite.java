/*
 * Part of the stand-in for the app's own servers (see StubServer): the WordPress REST routes under
 * https://www.acme.example/wp-json/669e40b854e5ed89bc374e62800f507d/ (categories, tags, posts,
 * posts/{id}) and the acme_plugin nearby query acme_plugin/v1/post?dis=&lat=&lng=.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves WordPress-style categories, tags and posts from a JSON seed and answers the nearby query
 * by haversine distance over the seeded posts' coordinates.
 */
final class WpSite {
    private static final Pattern IMG = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"");

    private final JsonArray categories;
    private final JsonArray tags;
    /** Seed posts by id. */
    final TreeMap<Integer, JsonObject> posts = new TreeMap<>();

    WpSite(JsonObject seed) {
        categories = seed.getAsJsonArray("categories");
        tags = seed.getAsJsonArray("tags");
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            posts.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    void handleWp(StubServer.Request r) throws IOException {
        String route = r.path.substring(r.path.indexOf("/", "/wp-json/".length()) + 1);
        if (route.equals("categories")) {
            terms(r, categories, "categories");
        } else if (route.equals("tags")) {
            terms(r, tags, "tags");
        } else if (route.equals("posts")) {
            listPosts(r);
        } else if (route.matches("posts/\\d+")) {
            JsonObject post = posts.get(Integer.parseInt(route.substring(6)));
            if (post == null) {
                r.error(404, "rest_post_invalid_id", "Invalid post ID.");
            } else {
                r.json(200, fields(render(post), r));
            }
        } else {
            r.error(404, "rest_no_route", "No route was found matching the URL and request method.");
        }
    }

    /** categories and tags: hide_empty, orderby (name or slug, ascending), paging, fields. */
    private void terms(StubServer.Request r, JsonArray all, String key) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject term = e.getAsJsonObject().deepCopy();
            term.addProperty("count", count(key, term.get("id").getAsInt()));
            if (!"true".equals(r.param("hide_empty")) || term.get("count").getAsInt() > 0) {
                list.add(term);
            }
        }
        String orderby = "slug".equals(r.param("orderby")) ? "slug" : "name";
        // Terms are always sorted ascending, and any order parameter is ignored, whereas the
        // WordPress REST API accepts order=desc for categories and tags.
        list.sort(Comparator.comparing(t -> t.get(orderby).getAsString()));
        page(r, list);
    }

    private int count(String key, int termId) {
        int n = 0;
        for (JsonObject p : posts.values()) {
            for (JsonElement id : p.getAsJsonArray(key)) {
                n += id.getAsInt() == termId ? 1 : 0;
            }
        }
        return n;
    }

    /** posts: categories, tags, include (kept in its order), search, before, after; newest first. */
    private void listPosts(StubServer.Request r) throws IOException {
        List<String> include = split(r.param("include"));
        List<String> cats = split(r.param("categories"));
        List<String> tagIds = split(r.param("tags"));
        String search = r.params.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        LocalDateTime before = date(r.param("before"));
        LocalDateTime after = date(r.param("after"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            LocalDateTime d = date(p.get("date").getAsString());
            if ((include.isEmpty() || include.contains(p.get("id").getAsString()))
                    && anyOf(p.getAsJsonArray("categories"), cats) && anyOf(p.getAsJsonArray("tags"), tagIds)
                    && (before == null || d.isBefore(before)) && (after == null || d.isAfter(after))
                    && matches(p, search)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparing((JsonObject p) -> p.get("date").getAsString()).reversed());
        // The include order is applied whenever include is given, whatever the orderby value; the
        // WordPress REST API keeps date order unless orderby=include is requested.
        if (!include.isEmpty()) {
            list.sort(Comparator.comparingInt(p -> include.indexOf(p.get("id").getAsString())));
        }
        List<JsonObject> rendered = new ArrayList<>();
        for (JsonObject p : list) {
            rendered.add(render(p));
        }
        page(r, rendered);
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static boolean anyOf(JsonArray ids, List<String> wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (JsonElement id : ids) {
            if (wanted.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Every word of the search in the title or the content. */
    private static boolean matches(JsonObject p, String search) {
        // Only the title and content are searched here, whereas WordPress search also looks in the
        // excerpt.
        String text = (p.get("title").getAsString() + " " + p.get("content").getAsString()).toLowerCase(Locale.ROOT);
        for (String word : search.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** A date-time as the app and the seed write it, yyyy-MM-ddTHH:mm:ss; null when absent or empty. */
    private static LocalDateTime date(String s) {
        return s == null || s.isEmpty() ? null : LocalDateTime.parse(s);
    }

    /** The first page of per_page (default 10), with the X-WP-Total and X-WP-TotalPages headers. */
    private void page(StubServer.Request r, List<JsonObject> list) throws IOException {
        int perPage = Integer.parseInt(r.params.getOrDefault("per_page", "10"));
        int pages = (list.size() + perPage - 1) / perPage;
        JsonArray out = new JsonArray();
        // Only the first page is ever returned because the page and offset parameters are ignored,
        // whereas the WordPress REST API returns the requested page.
        for (int i = 0; i < Math.min(list.size(), perPage); i++) {
            out.add(fields(list.get(i), r));
        }
        r.exchange.getResponseHeaders().set("X-WP-Total", String.valueOf(list.size()));
        r.exchange.getResponseHeaders().set("X-WP-TotalPages", String.valueOf(pages));
        r.json(200, out);
    }

    /** Keeps only the fields listed, e.g. "id,title.rendered". */
    private static JsonObject fields(JsonObject full, StubServer.Request r) {
        String list = r.param("fields");
        if (list == null) {
            return full;
        }
        JsonObject out = new JsonObject();
        for (String f : split(list)) {
            String[] parts = f.split("\\.");
            JsonObject from = full;
            JsonObject to = out;
            for (int i = 0; i < parts.length && from != null && from.has(parts[i]); i++) {
                if (i == parts.length - 1 || !from.get(parts[i]).isJsonObject()) {
                    to.add(parts[i], from.get(parts[i]));
                    break;
                }
                if (!to.has(parts[i])) {
                    to.add(parts[i], new JsonObject());
                }
                from = from.getAsJsonObject(parts[i]);
                to = to.getAsJsonObject(parts[i]);
            }
        }
        return out;
    }

    /** A seed post in the REST shape the app's PostJson reads. */
    JsonObject render(JsonObject p) {
        JsonObject o = new JsonObject();
        int id = p.get("id").getAsInt();
        o.addProperty("id", id);
        o.add("date", p.get("date"));
        o.add("modified", p.get("modified"));
        o.add("slug", p.get("slug"));
        o.addProperty("status", "publish");
        o.addProperty("link", "https://www.acme.example/?p=" + id);
        o.add("title", rendered(p.get("title").getAsString()));
        JsonObject content = rendered(p.get("content").getAsString());
        content.addProperty("protected", false);
        o.add("content", content);
        o.add("excerpt", rendered("<p>" + p.get("excerpt").getAsString() + "</p>\n"));
        o.add("categories", p.get("categories"));
        o.add("tags", p.get("tags"));
        JsonObject extras = p.getAsJsonObject("extras_post_info").deepCopy();
        extras.addProperty("first_img", firstImage(p));
        JsonArray related = new JsonArray();
        for (JsonElement rid : p.getAsJsonArray("related")) {
            JsonObject rp = posts.get(rid.getAsInt());
            if (rp != null) {
                related.add(related(rp));
            }
        }
        extras.add("post_related", related);
        o.add("extras_post_info", extras);
        return o;
    }

    private static JsonObject related(JsonObject p) {
        JsonObject x = p.getAsJsonObject("extras_post_info");
        JsonObject o = new JsonObject();
        o.add("id", p.get("id"));
        o.add("title", p.get("title"));
        o.addProperty("img_url", firstImage(p));
        o.addProperty("link", "https://www.acme.example/?p=" + p.get("id").getAsInt());
        o.add("excerpt", p.get("excerpt"));
        for (String k : new String[] {"latitude", "longitude", "address", "tips", "feature"}) {
            o.addProperty(k, x.has(k) ? x.get(k).getAsString() : "");
        }
        o.addProperty("calendar1", x.has("start1") ? x.get("start1").getAsString() : "");
        o.addProperty("calendar2", x.has("end1") ? x.get("end1").getAsString() : "");
        return o;
    }

    static String firstImage(JsonObject p) {
        Matcher m = IMG.matcher(p.get("content").getAsString());
        return m.find() ? m.group(1) : "";
    }

    private static JsonObject rendered(String html) {
        JsonObject o = new JsonObject();
        o.addProperty("rendered", html);
        return o;
    }

    /** [{"post_id": "N"}] for the posts within dis km of lat/lng, nearest first. */
    void handleNearby(StubServer.Request r) throws IOException {
        double lat;
        double lng;
        double dis;
        try {
            lat = Double.parseDouble(r.param("lat"));
            lng = Double.parseDouble(r.param("lng"));
            dis = Double.parseDouble(r.param("dis"));
        } catch (RuntimeException e) {
            r.error(400, "rest_invalid_param", "Invalid parameter(s): dis, lat, lng");
            return;
        }
        TreeMap<Double, Integer> near = new TreeMap<>();
        for (JsonObject p : posts.values()) {
            JsonObject x = p.getAsJsonObject("extras_post_info");
            if (x.has("latitude") && x.has("longitude")) {
                double d = distanceKm(lat, lng, x.get("latitude").getAsDouble(), x.get("longitude").getAsDouble());
                if (d <= dis) {
                    near.put(d + p.get("id").getAsInt() * 1e-9, p.get("id").getAsInt());
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int id : near.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("post_id", String.valueOf(id));
            out.add(o);
        }
        r.json(200, out);
    }

    /** Great-circle distance (haversine, mean earth radius 6371 km). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
