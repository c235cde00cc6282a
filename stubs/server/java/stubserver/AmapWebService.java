/*
 * Part of the stand-in for the servers the app reaches (see StubServer): AMap's web service, which
 * the AMap search SDK (com.amap.api:search 7.9.0) posts its route and place searches to, at
 * dualstack-arestapi.amap.com and, as its fallback, restsdk.amap.com. The SDK sends a plain form
 * (origin/destination as "lng,lat", city, keywords, offset, page) and parses AMap's public
 * web-service v3 JSON. Routes are computed from the request: the great-circle distance from origin
 * to destination, the duration by a speed for the mode, the taxi cost from the distance, the
 * polyline through the two points. Places come from stubserver/amap_places.json, matched by
 * keyword and city.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Both AMap hosts get the same four handlers, so the SDK's fallback host answers exactly as its
 * main one. Unlike AMap, which routes along roads, every route reply holds one path built from the
 * straight line between the two points: a single step for driving and walking, a single bus line
 * for transit.
 */
final class AmapWebService {
    /** Metres per second: driving, walking, riding a bus. */
    private static final double DRIVE_SPEED = 10, WALK_SPEED = 1.2, BUS_SPEED = 6;

    private final JsonArray places;

    AmapWebService() throws IOException {
        try (InputStream in = AmapWebService.class.getResourceAsStream("/stubserver/amap_places.json")) {
            places = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    void registerAll(StubServer server) {
        for (String host : new String[]{"dualstack-arestapi.amap.com", "restsdk.amap.com"}) {
            server.register(host, "/v3/direction/driving", r -> route(r, DRIVE_SPEED, "paths"));
            server.register(host, "/v3/direction/walking", r -> route(r, WALK_SPEED, "paths"));
            server.register(host, "/v3/direction/transit/integrated", r -> route(r, BUS_SPEED, "transits"));
            server.register(host, "/v3/place/text", this::placeText);
        }
    }

    private void route(StubServer.Request r, double speed, String listName) throws IOException {
        System.out.println("[stubserver] amap " + r.path + " " + r.bodyText());
        double[] from = point(r.param("origin"));
        double[] to = point(r.param("destination"));
        if (from == null || to == null) {
            r.json(200, status("0", "INVALID_PARAMS", "20000"));
            return;
        }
        long distance = Math.round(WpSite.distanceKm(from[1], from[0], to[1], to[0]) * 1000);
        long duration = Math.round(distance / speed);
        String polyline = lngLat(from) + ";" + lngLat(to);
        JsonObject step = new JsonObject();
        step.addProperty("instruction", "沿路线行进" + distance + "米到达终点");
        step.addProperty("road", "");
        step.addProperty("distance", String.valueOf(distance));
        step.addProperty("duration", String.valueOf(duration));
        step.addProperty("polyline", polyline);
        step.add("action", new JsonArray());
        step.addProperty("assistant_action", "到达目的地");
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject path = new JsonObject();
        path.addProperty("distance", String.valueOf(distance));
        path.addProperty("duration", String.valueOf(duration));
        JsonObject route = new JsonObject();
        route.addProperty("origin", lngLat(from));
        route.addProperty("destination", lngLat(to));
        if ("paths".equals(listName)) {
            path.add("steps", steps);
            // Taxi: 9 yuan for the first 3 km, then 2 yuan a kilometre.
            route.addProperty("taxi_cost", String.valueOf(9 + Math.max(0, distance - 3000) * 2 / 1000));
        } else {
            JsonObject line = new JsonObject();
            // The stops are the bundled places nearest each end, with a suffix added to the name,
            // not real stops; an end far from every bundled place still gets its nearest one.
            line.add("departure_stop", stop(nearest(from)));
            line.add("arrival_stop", stop(nearest(to)));
            line.addProperty("name", nearest(from).get("name").getAsString() + "专线");
            line.addProperty("type", "普通公交线路");
            line.addProperty("distance", String.valueOf(distance));
            line.addProperty("duration", String.valueOf(duration));
            line.addProperty("polyline", polyline);
            JsonArray lines = new JsonArray();
            lines.add(line);
            JsonObject bus = new JsonObject();
            bus.add("buslines", lines);
            JsonObject segment = new JsonObject();
            segment.add("bus", bus);
            JsonArray segments = new JsonArray();
            segments.add(segment);
            // The fare is always 2 whatever the distance, unlike AMap, which reports the fare of
            // the lines it finds.
            path.addProperty("cost", "2");
            path.addProperty("walking_distance", "0");
            path.add("segments", segments);
        }
        JsonArray paths = new JsonArray();
        paths.add(path);
        route.add(listName, paths);
        JsonObject reply = status("1", "OK", "10000");
        reply.addProperty("count", "1");
        reply.add("route", route);
        r.json(200, reply);
    }

    /** Places whose name or address is in the keywords (or holds them), in the city if one is given. */
    private void placeText(StubServer.Request r) throws IOException {
        System.out.println("[stubserver] amap " + r.path + " " + r.bodyText());
        String keywords = r.params.getOrDefault("keywords", "").replace(" ", "");
        String city = r.params.getOrDefault("city", "").replaceFirst("市$", "");
        int offset = Integer.parseInt(r.params.getOrDefault("offset", "20"));
        int page = Integer.parseInt(r.params.getOrDefault("page", "1"));
        JsonArray found = new JsonArray();
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            String name = place.get("name").getAsString();
            String address = place.get("address").getAsString();
            boolean named = !keywords.isEmpty() && (keywords.contains(name) || keywords.contains(address)
                    || name.contains(keywords) || address.contains(keywords));
            if (named && place.get("cityname").getAsString().startsWith(city)) {
                found.add(place);
            }
        }
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * offset; i < found.size() && i < page * offset; i++) {
            pois.add(found.get(i));
        }
        JsonObject reply = status("1", "OK", "10000");
        reply.addProperty("count", String.valueOf(found.size()));
        reply.add("pois", pois);
        r.json(200, reply);
    }

    private JsonObject nearest(double[] lngLat) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : places) {
            double[] p = point(e.getAsJsonObject().get("location").getAsString());
            double km = WpSite.distanceKm(lngLat[1], lngLat[0], p[1], p[0]);
            if (km < bestKm) {
                bestKm = km;
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    private static JsonObject stop(JsonObject place) {
        JsonObject stop = new JsonObject();
        stop.addProperty("name", place.get("name").getAsString() + "站");
        stop.addProperty("location", place.get("location").getAsString());
        return stop;
    }

    private static JsonObject status(String status, String info, String infocode) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        o.addProperty("infocode", infocode);
        return o;
    }

    /** "lng,lat" as {lng, lat}, or null. */
    private static double[] point(String lngLat) {
        try {
            String[] parts = lngLat.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String lngLat(double[] p) {
        return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
    }
}
