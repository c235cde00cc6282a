/*
 * Part of the stand-in for the app's own servers (see StubServer): the file hosts. app.example's
 * splash ad config, www.app-server.example's ao.json and splash images, downloads.example's APKs,
 * thumbs.example's timthumb.php (resizes the image its src names) and the post images of
 * www.cityguide.example/data/images/ and http://img.cityguide.example/. Images are PNGs generated
 * from their names; nothing is fetched.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class FileHosts {
    static final String HTTP_HOST = "img.cityguide.example";

    private final JsonObject seed;

    FileHosts(JsonObject seed) {
        this.seed = seed;
    }

    void registerAll(StubServer server) {
        // The splash ad config "link;seconds;image"; empty means no ad.
        server.register("app.example", "/data/splash/ad.txt",
                r -> r.send(200, "text/plain; charset=UTF-8", seed.get("ad").getAsString().getBytes(StandardCharsets.UTF_8)));
        server.register("www.app-server.example", "/data/ao.json", r -> {
            JsonObject o = new JsonObject();
            o.add("use_img_cdn", seed.get("use_img_cdn"));
            r.json(200, o);
        });
        server.register("www.app-server.example", "/data/splash/", r -> sendImage(r, r.host, r.path));
        server.register("www.cityguide.example", "/data/images/", r -> sendImage(r, r.host, r.path));
        server.register(HTTP_HOST, "/", r -> sendImage(r, r.host, r.path));
        server.register("downloads.example", "/data/download/apk/", this::apk);
        server.register("thumbs.example", "/timthumb.php", this::thumb);
    }

    /** Any APK name: the size the update reply announces, bytes derived from the name. */
    private void apk(StubServer.Request r) throws IOException {
        if (!r.path.endsWith(".apk")) {
            r.error(404, "not_found", "Not found");
            return;
        }
        byte[] data = new byte[seed.getAsJsonObject("update").get("apk_size").getAsInt()];
        new Random(r.path.hashCode()).nextBytes(data);
        r.send(200, "application/vnd.android.package-archive", data);
    }

    /** timthumb.php?src=URL&w=&h=&zc=1: the source image scaled to w x h (zc=1 crops to fill). */
    private void thumb(StubServer.Request r) throws IOException {
        int[][] src;
        try {
            URI uri = URI.create(r.params.getOrDefault("src", ""));
            src = uri.getHost() == null || uri.getPath() == null ? null : image(uri.getHost(), uri.getPath());
        } catch (IllegalArgumentException e) {
            src = null;
        }
        if (src == null) {
            r.error(404, "not_found", "Could not find the internal image you specified.");
            return;
        }
        int sw = src[0].length;
        int sh = src.length;
        int w = Integer.parseInt(r.params.getOrDefault("w", "0"));
        int h = Integer.parseInt(r.params.getOrDefault("h", "0"));
        if (w <= 0 && h <= 0) {
            w = sw;
            h = sh;
        } else if (w <= 0) {
            w = Math.max(1, sw * h / sh);
        } else if (h <= 0) {
            h = Math.max(1, sh * w / sw);
        }
        // the source area used: all of it, or the centred part with the target's aspect (zc=1)
        int cw = sw;
        int ch = sh;
        if ("1".equals(r.param("zc"))) {
            if ((long) sw * h > (long) sh * w) {
                cw = sh * w / h;
            } else {
                ch = sw * h / w;
            }
        }
        int[][] out = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y][x] = src[(sh - ch) / 2 + y * ch / h][(sw - cw) / 2 + x * cw / w];
            }
        }
        r.send(200, "image/png", png(out));
    }

    private void sendImage(StubServer.Request r, String host, String path) throws IOException {
        int[][] img = image(host, path);
        if (img == null) {
            r.error(404, "not_found", "Not found");
        } else {
            r.send(200, "image/png", png(img));
        }
    }

    /**
     * The image at one of these hosts' paths, or null: splash images are 360 x 640, post images
     * 480 x 320, a colour from the name with a darker band across the middle.
     */
    static int[][] image(String host, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean splash = host.equals("www.app-server.example") && path.startsWith("/data/splash/");
        boolean post = host.equals("www.cityguide.example") && path.startsWith("/data/images/") || host.equals(HTTP_HOST);
        if (!(splash || post) || !name.matches("[\\w.-]+\\.(png|jpg|jpeg)")) {
            return null;
        }
        int w = splash ? 360 : 480;
        int h = splash ? 640 : 320;
        int hash = name.hashCode();
        int color = 0x404040 | (hash & 0xbfbfbf);
        int band = (color >> 1) & 0x7f7f7f;
        int[][] img = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img[y][x] = y > h / 3 && y < 2 * h / 3 ? band : color;
            }
        }
        return img;
    }

    /** An 8-bit RGB PNG of rows of 0xRRGGBB pixels. */
    static byte[] png(int[][] rows) throws IOException {
        int w = rows[0].length;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int[] row : rows) {
                z.write(0);
                for (int p : row) {
                    z.write(p >> 16);
                    z.write(p >> 8);
                    z.write(p);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(rows.length);
        d.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
