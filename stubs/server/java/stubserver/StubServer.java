// Stand-in for the app's API server and the fixed hosts it calls (storage, covers, page images, the
// scraped source "8", the update download): one plain-JDK process on 127.0.0.1, http 80 and https 443.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Answers every call from data/data.tsv and data/settings.properties. Usage: StubServer [dataDir];
 * https takes its key from -Djavax.net.ssl.keyStore; -Dstub.port adds one more plain http port.
 */
public class StubServer implements HttpHandler {
    static final String IMG = "http://img.stub.example/p/";
    static final String SCAN = "//scan.stub.example/s/";
    static final long WEEK = 7 * 24 * 3600;

    private final Properties settings = new Properties();
    private final List<String[]> sources = new ArrayList<>();
    private final List<String[]> mangas = new ArrayList<>();
    private final byte[] webp;

    StubServer(Path dir) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve("settings.properties"))) {
            settings.load(in);
        }
        for (String line : Files.readAllLines(dir.resolve("data.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("source")) {
                sources.add(f);
            } else if (f[0].equals("manga")) {
                mangas.add(f);
            }
        }
        webp = Files.readAllBytes(dir.resolve("page.webp"));
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/data"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        stub.start(https);
        stub.start(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        if (System.getProperty("stub.port") != null) {
            stub.start(HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port")), 0));
        }
    }

    void start(HttpServer server) {
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String setting(String key) {
        return System.getProperty("stub." + key, settings.getProperty(key));
    }

    /**
     * Routes by path alone, so every host name of the hosts file reaches the same answers; the API
     * is the last path segment under any base path.
     */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String json = api(path, api, q);
            if (json != null) {
                body = json.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/p/") && path.endsWith(".mri")) {
                type = "application/octet-stream";
                body = new byte[webp.length - 15];
                for (int i = 0; i < body.length; i++) {
                    body[i] = (byte) (webp[i + 15] ^ 101);
                }
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                body = image(path);
            } else if (api.equals("redirect") || path.startsWith("/s/")) {
                type = "text/html; charset=utf-8";
                body = html(path, q).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".apk")) {
                type = "application/vnd.android.package-archive";
                body = new byte[Integer.parseInt(setting("apkSize"))];
                body[0] = 'P';
                body[1] = 'K';
            } else {
                code = 404;
                type = "text/plain";
                body = "not found".getBytes();
            }
        } catch (RuntimeException e) {
            code = 400;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The JSON answers, or null when the path names none. A missing number parameter throws
     * NumberFormatException, answered with 400.
     */
    String api(String path, String api, Map<String, String> q) {
        long snapshot = Long.parseLong(setting("snapshot"));
        switch (path.endsWith(".json") ? path : api) {
            case "/Android/manga-trend/endpoint.json":
                return "{\"data\":{\"endPoint\":" + str(b64(setting("endpoint"))) + ",\"endPointIOS\":" + str(b64(setting("endpointIOS"))) + "}}";
            case "/Android/manga-toon/configuration_android_mangatoon_v101.json":
                return "{\"data\":{\"development\":" + Boolean.parseBoolean(setting("development")) + ",\"language\":" + str(setting("language")) + "}}";
            case "/cross_config_manga_toon.json":
                return "{\"changeId\":" + str(setting("changeId")) + ",\"apps\":[{\"packageName\":\"com.example.otherreader\",\"title\":\"Other Reader\","
                        + "\"url\":\"https://storage.example/promo/otherreader.apk\",\"image\":\"https://storage.example/promo/otherreader.png\"}]}";
            case "sources":
                StringBuilder sb = new StringBuilder();
                for (String[] s : sources) {
                    StringBuilder genres = new StringBuilder();
                    for (String g : s[6].split(",")) {
                        String[] kv = g.split(":");
                        genres.append(genres.length() == 0 ? "" : ",").append(str(kv[0])).append(':').append(str(kv[1]));
                    }
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"msid\":").append(s[1]).append(",\"name\":").append(str(s[2]))
                            .append(",\"rate\":").append(s[3]).append(",\"status\":").append(str(s[4])).append(",\"language\":")
                            .append(str(s[5])).append(",\"categories\":{").append(genres).append("}}");
                }
                return "{\"data\":[" + sb + "]}";
            case "catalog":
                // The catalogue as of the snapshot: mangas added by then and not yet deleted.
                return mangaData(q.get("msid"), snapshot, m -> at(m, 8) <= snapshot && (deleted(m) == 0 || deleted(m) > snapshot), null);
            case "sync":
                long since = Long.parseLong(q.get("timestamp"));
                return mangaData(q.get("msid"), since, m -> at(m, 8) > since || deleted(m) > since, since);
            case "info":
                String[] m = manga(Long.parseLong(q.get("mid")));
                return "{\"data\":" + (m == null ? "null" : detail(m, Long.parseLong(q.get("last")))) + "}";
            case "pages":
                long cid = Long.parseLong(q.get("cid"));
                m = manga(cid / 10);
                StringBuilder pages = new StringBuilder();
                for (int n = 1; m != null && cid % 10 >= 1 && cid % 10 <= at(m, 10) && n <= at(m, 11); n++) {
                    pages.append(n == 1 ? "" : ",").append(str(IMG + cid + "/" + n + "." + (m[12].equals("tall") ? "png" : m[12])));
                }
                return "{\"data\":[" + pages + "]}";
            default:
                return null;
        }
    }

    /**
     * The mangas of msid that pass the filter; sync (since given) tags each "new" or "delete" and
     * answers the latest change it saw as the new timestamp.
     */
    String mangaData(String msid, long timestamp, Predicate<String[]> filter, Long since) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder();
        for (String[] m : mangas) {
            if (!m[2].equals(msid) || !filter.test(m) || at(m, 8) > now) {
                continue;
            }
            String status = "";
            if (since != null) {
                boolean deleted = deleted(m) > since;
                status = ",\"status\":\"" + (deleted ? "delete" : "new") + "\"";
                timestamp = Math.max(timestamp, deleted ? deleted(m) : at(m, 8));
            }
            sb.append(sb.length() == 0 ? "" : ",").append("{").append(common(m)).append(",\"total\":").append(m[10]).append(status).append("}");
        }
        return "{\"data\":{\"list\":[" + sb + "],\"timestamp\":" + timestamp + "}}";
    }

    String common(String[] m) {
        return "\"mid\":" + m[1] + ",\"msid\":" + m[2] + ",\"oid\":\"m" + m[1] + "\",\"name\":" + str(m[3]) + ",\"author\":" + str(m[4])
                + ",\"rank\":" + m[5] + ",\"completed\":" + m[6] + ",\"categories\":[" + m[7] + "],\"alias\":[" + str(m[14]) + "]";
    }

    /**
     * One manga's detail; with last above 0 only the chapters updated after it.
     */
    String detail(String[] m, long last) {
        StringBuilder chapters = new StringBuilder();
        long updated = 0;
        for (int k = 1; k <= at(m, 10); k++) {
            long cid = at(m, 1) * 10 + k;
            updated = at(m, 8) + k * WEEK;
            if (updated > last) {
                chapters.append(chapters.length() == 0 ? "" : ",").append("{\"cid\":").append(cid).append(",\"oid\":\"c").append(cid)
                        .append("\",\"order\":").append(k - 1).append(",\"name\":\"Chapter ").append(k).append("\",\"updatedAt\":").append(updated).append("}");
            }
        }
        return "{" + common(m) + ",\"description\":" + str(m[15]) + ",\"totalChapters\":" + m[10] + ",\"direction\":" + m[13]
                + ",\"lastUpdate\":" + updated + ",\"chapters\":[" + chapters + "]}";
    }

    /**
     * Source "8" pages: the chapter page lists each page's HTML page (and a trailing featured.html),
     * each page holds its image as the second "#viewer>a>img".
     */
    String html(String path, Map<String, String> q) {
        StringBuilder sb = new StringBuilder("<html><body>");
        if (path.startsWith("/s/")) {
            sb.append("<div id=\"viewer\"><a href=\"#\"><img src=\"http://scan.stub.example/loading.png\"></a><a href=\"#\"><img src=\"")
                    .append(IMG).append(path.substring(3).replace(".html", ".jpg")).append("\"></a></div>");
        } else {
            long cid = Long.parseLong(q.get("cid"));
            String[] m = manga(cid / 10);
            sb.append("<select class=\"wid60\">");
            for (int n = 1; m != null && n <= at(m, 11); n++) {
                sb.append("<option value=\"").append(SCAN).append(cid).append('/').append(n).append(".html\">").append(n).append("</option>");
            }
            sb.append("<option value=\"").append(SCAN).append("featured.html\">More</option></select>");
        }
        return sb.append("</body></html>").toString();
    }

    /**
     * A page (/p/cid/n.ext: 200x300, or 200x1000 for a "tall" manga) or any other picture (covers,
     * icons: 150x220), drawn with its name.
     */
    byte[] image(String path) {
        String[] p = path.split("/");
        String name = p[p.length - 1].replaceAll("\\..*", "");
        String[] m = path.startsWith("/p/") ? manga(Long.parseLong(p[2]) / 10) : null;
        String label = m != null ? p[2] + " p" + name : name;
        int w = m != null ? 200 : 150;
        BufferedImage img = new BufferedImage(w, m == null ? 220 : m[12].equals("tall") ? 1000 : 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 255) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, w, img.getHeight());
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(label, 10, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    String[] manga(long mid) {
        for (String[] m : mangas) {
            if (Long.parseLong(m[1]) == mid) {
                return m;
            }
        }
        return null;
    }

    /**
     * The time a manga was deleted, or 0 while it is not (yet).
     */
    static long deleted(String[] m) {
        return at(m, 9) <= System.currentTimeMillis() / 1000 ? at(m, 9) : 0;
    }

    static long at(String[] row, int i) {
        return Long.parseLong(row[i]);
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
