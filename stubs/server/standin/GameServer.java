/*
 * Stand-in for the game-center server that the app talks to (the string resource
 * sohu_store_service_string, http://localhost:18080/gameapi/), on the JDK's
 * com.sun.net.httpserver. It answers every path the app calls under /gameapi/ from the data files
 * in stubs/server/data and from what earlier calls stored, serves the pictures, APKs, patches and
 * pages it hands out, the Weibo calls the app makes, and the SMS gateway's side of setting a
 * password.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Store.Game;
import standin.Store.User;
import standin.Store.Version;

/**
 * Entry of the stand-in server: {@link #ensureStarted()} for the tests and the start, main to run
 * it alone. Addresses: /gameapi/... the API (case-insensitive), /files/... pictures, APKs and
 * patches, /sms/uplink the SMS gateway (POST the text the app sent, as text/plain or as the form
 * or JSON fields "text" and "to", the number it went to), /standin/state what the calls stored
 * (GET, optional uid), /standin/unreachable?on=true|false takes the API out of reach and back
 * (its paths answer 503 meanwhile), and any path ending like a Weibo call for the Weibo stand-in.
 */
public final class GameServer {

    public static final int PORT = 18080;

    /** One API path. */
    interface Handler {
        Object handle(Store st, Req r);
    }

    /** An answer that is not JSON. */
    static final class Raw {
        final String mType;
        final byte[] mBody;

        Raw(String type, byte[] body) {
            mType = type;
            mBody = body;
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();
    private static Store sStore;
    private static Weibo sWeibo;
    private static boolean sStarted;
    /** Set through /standin/unreachable: the API answers 503, as a server out of reach would. */
    private static volatile boolean sUnreachable;

    private GameServer() {
    }

    /**
     * Starts the server once per JVM, listening on localhost:18080 with daemon threads. When the
     * port already answers as this server (started by another class loader of the same run), that
     * one is used.
     */
    public static synchronized void ensureStarted() {
        if (sStarted) {
            return;
        }
        try {
            Store st = new Store(dataDir());
            Packages.build(st);
            StoreApi.register(ROUTES);
            UserApi.register(ROUTES);
            GiftApi.register(ROUTES);
            SocialApi.register(ROUTES);
            sStore = st;
            sWeibo = new Weibo(st);
            List<InetAddress> addresses = new ArrayList<InetAddress>();
            for (InetAddress a : InetAddress.getAllByName("localhost")) {
                if (!addresses.contains(a)) {
                    addresses.add(a);
                }
            }
            for (InetAddress a : addresses) {
                HttpServer server;
                try {
                    server = HttpServer.create(new InetSocketAddress(a, PORT), 50);
                } catch (IOException e) {
                    // localhost's first address is the one that counts; a further one may be missing.
                    if (SERVERS.isEmpty()) {
                        throw e;
                    }
                    continue;
                }
                server.createContext("/", GameServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                }));
                SERVERS.add(server);
            }
            // The dispatcher threads take the daemon flag of the thread that starts them.
            Thread starter = new Thread(() -> {
                for (HttpServer s : SERVERS) {
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sStarted = true;
        } catch (BindException e) {
            if (!answersAsStandIn()) {
                throw new IllegalStateException("port " + PORT + " is taken by another program", e);
            }
            sStarted = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stand-in game server on " + Store.API);
        Thread.currentThread().join();
    }

    private static boolean answersAsStandIn() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Store.HOST + "standin/ping").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200
                    && new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("standin");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * data/ beside this source: -Dstandin.data, else stubs/server/data above the working directory
     * or above the directory these classes were loaded from.
     */
    private static File dataDir() throws Exception {
        String prop = System.getProperty("standin.data");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        java.security.CodeSource source = GameServer.class.getProtectionDomain().getCodeSource();
        if (source != null && source.getLocation() != null && "file".equals(source.getLocation().getProtocol())) {
            starts.add(new File(source.getLocation().toURI()));
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                File data = new File(d, "stubs/server/data");
                if (new File(data, "games.json").isFile()) {
                    return data;
                }
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstandin.data");
    }

    // ---- dispatch

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            if (lower.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (lower.equals("/standin/ping")) {
                send(ex, 200, "text/plain; charset=utf-8", "standin game server".getBytes(StandardCharsets.UTF_8));
            } else if (lower.equals("/standin/state")) {
                Map<String, Object> p = params(ex, files);
                synchronized (sStore) {
                    json(ex, 200, state(sStore, Json.lng(p, "uid", 0)));
                }
            } else if (lower.equals("/sms/uplink")) {
                Map<String, Object> p = params(ex, files);
                String text = Json.str(p, "text", null);
                if (text == null) {
                    text = files.containsKey("text") ? new String(files.get("text"), StandardCharsets.UTF_8) : "";
                }
                String result;
                synchronized (sStore) {
                    result = UserApi.sms(sStore, Json.str(p, "to"), text);
                }
                json(ex, "ok".equals(result) ? 200 : 422, Json.obj("status", "ok".equals(result) ? "ok" : "fail",
                        "result", result));
            } else if (lower.equals("/standin/unreachable")) {
                sUnreachable = Boolean.parseBoolean(Json.str(params(ex, files), "on", "false"));
                send(ex, 200, "text/plain; charset=utf-8", String.valueOf(sUnreachable).getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/gameapi/") && sUnreachable) {
                send(ex, 503, "text/plain; charset=utf-8", "unreachable".getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/gameapi/")) {
                api(ex, lower.substring(9).replaceAll("/+$", ""), files);
            } else {
                Map<String, Object> p = params(ex, files);
                Object answer;
                synchronized (sStore) {
                    answer = sWeibo.handle(sStore, lower, p);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    // Sina's errors carry error_code and come with a 4xx status.
                    answer(ex, answer instanceof Map && ((Map<?, ?>) answer).containsKey("error_code") ? 400 : 200,
                            answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, Json.obj("error_code", 30000, "error", "server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String api, Map<String, byte[]> files) throws IOException {
        Map<String, Object> p = params(ex, files);
        Req req = new Req(api, p, files);
        Object answer;
        synchronized (sStore) {
            try {
                if (api.equals("res/gamedetail/detail")) {
                    answer = page(sStore, req);
                } else if (api.equals("client/download")) {
                    answer = clientPage(sStore);
                } else {
                    Handler h = ROUTES.get(api);
                    if (h == null) {
                        throw new ApiError(30001, "unknown path " + api);
                    }
                    answer = h.handle(sStore, req);
                }
            } catch (ApiError e) {
                answer = Json.obj("error_code", e.mCode, "error", e.getMessage());
            }
        }
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("standin: " + api + " " + Json.write(p) + " -> " + (answer instanceof Raw ? "page" : Json.write(answer)));
        }
        answer(ex, 200, answer);
    }

    private static void answer(HttpExchange ex, int status, Object answer) throws IOException {
        if (answer instanceof Raw) {
            send(ex, status, ((Raw) answer).mType, ((Raw) answer).mBody);
        } else {
            json(ex, status, answer);
        }
    }

    private static void json(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * What the calls stored that no API path reads back, for tests that check the server's side:
     * feedback, the logs, Weibo posts and, with uid, that user's stored state.
     */
    private static Map<String, Object> state(Store st, long uid) {
        Map<String, Object> m = Json.obj("feedback", st.mFeedback, "logs", st.mLogs, "weibo_posts", sWeibo.mPostTexts);
        User u = st.user(uid);
        if (u != null) {
            m.put("user", Json.obj("uid", u.uid, "username", u.username, "nickname", u.nickname, "score", u.score,
                    "signature", u.signature, "gender", u.gender, "birthday", u.birthday,
                    "is_setpass", u.password != null ? 1 : 0, "online", u.online, "push_device", u.pushDevice,
                    "latitude", u.lat, "longitude", u.lon, "city", u.city, "area_code", u.areaCode,
                    "games", new ArrayList<Object>(u.games.keySet()), "collects", new ArrayList<Object>(u.collects),
                    "rewarded", new ArrayList<Object>(u.rewarded), "follows", new ArrayList<Object>(u.follows.keySet()),
                    "sign_streak", u.streak, "sign_board_closed", u.popClosedDay == Store.today(),
                    "online_seconds", u.onlineSeconds, "has_head", u.head != null,
                    "has_bg", u.bg != null));
        }
        return m;
    }

    // ---- request bodies: raw JSON, a form or query whose values may hold the JSON, or multipart

    private static Map<String, Object> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, Object> top = new LinkedHashMap<String, Object>();
        merge(top, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(body, type, top, files);
            return top;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, Object> obj = Json.parseObject(text);
        if (type.toLowerCase(Locale.ROOT).startsWith("text/plain")) {
            top.put("text", text);
        } else if (obj != null) {
            top.putAll(obj);
        } else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded") || text.contains("=")) {
            merge(top, text);
        } else if (!text.isEmpty()) {
            top.put("text", text);
        }
        return top;
    }

    private static void put(Map<String, Object> top, String key, String value) {
        Map<String, Object> obj = Json.parseObject(value);
        if (obj == null) {
            top.put(key, value);
        } else if (key.equals("condition")) {
            top.put(key, obj);
        } else {
            top.putAll(obj);
        }
    }

    private static void merge(Map<String, Object> top, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            put(top, key, value);
        }
    }

    private static void multipart(byte[] body, String type, Map<String, Object> top, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0) {
            int start = pos + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, marker, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2 >= dataStart ? next - 2 : dataStart;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null || headers.toLowerCase(Locale.ROOT).contains("content-type: image")
                        || headers.toLowerCase(Locale.ROOT).contains("content-type: application/octet-stream")) {
                    files.put(name, data);
                } else {
                    put(top, name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- files: pictures, uploads, APKs and patches, with Range for the downloader

    private static final Map<String, int[]> SIZES = new HashMap<String, int[]>();

    static {
        SIZES.put("icon", new int[] {72, 72});
        SIZES.put("cate", new int[] {72, 72});
        SIZES.put("gift", new int[] {72, 72});
        SIZES.put("rank", new int[] {72, 72});
        SIZES.put("head", new int[] {96, 96});
        SIZES.put("bg", new int[] {480, 240});
        SIZES.put("banner", new int[] {480, 200});
        SIZES.put("shot", new int[] {320, 533});
    }

    private static void file(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length >= 3 && parts[0].equals("img") && SIZES.containsKey(parts[1])) {
            int[] size = SIZES.get(parts[1]);
            boolean small = rest.endsWith("-s.png");
            byte[] png = Png.make(rest, small ? size[0] * 3 / 8 : size[0], small ? size[1] * 3 / 8 : size[1]);
            send(ex, 200, "image/png", png);
            return;
        }
        if (parts.length == 3 && parts[0].equals("user")) {
            byte[] pic = null;
            synchronized (sStore) {
                try {
                    User u = sStore.user(Long.parseLong(parts[1]));
                    pic = u == null ? null : parts[2].startsWith("head") ? u.head : u.bg;
                } catch (NumberFormatException e) {
                    pic = null;
                }
            }
            if (pic == null) {
                send(ex, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, pic.length > 1 && pic[0] == (byte) 0xff && pic[1] == (byte) 0xd8 ? "image/jpeg" : "image/png", pic);
            }
            return;
        }
        File f = null;
        if (parts.length == 2 && (parts[0].equals("apk") || parts[0].equals("patch"))) {
            f = packageFile(parts[0], parts[1]);
        }
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        range(ex, f, parts[0].equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
    }

    private static File packageFile(String kind, String name) {
        synchronized (sStore) {
            List<Game> games = new ArrayList<Game>(sStore.mGames.values());
            games.add(sStore.mClient);
            for (Game g : games) {
                for (Version v : g.versions) {
                    if (kind.equals("apk") && v.apk != null && v.apk.getName().equals(name)) {
                        return v.apk;
                    }
                    File patch = sStore.patchFile(g, v);
                    if (kind.equals("patch") && patch != null && patch.getName().equals(name)) {
                        return patch;
                    }
                }
            }
        }
        return null;
    }

    private static void range(HttpExchange ex, File f, String type) throws IOException {
        long total = f.length();
        long from = 0;
        long to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    from = Math.max(0, total - Long.parseLong(se[1]));
                } else {
                    from = Long.parseLong(se[0]);
                    if (se.length > 1 && !se[1].isEmpty()) {
                        to = Math.min(to, Long.parseLong(se[1]));
                    }
                }
                partial = true;
            } catch (NumberFormatException e) {
                partial = false;
            }
            if (partial && (from >= total || from > to)) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        long length = to - from + 1;
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(partial ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(partial ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[16384];
            long left = length;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    // ---- pages

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Raw htmlPage(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The game page the detail URL names; with strategy=1 the game's strategy. */
    private static Object page(Store st, Req r) {
        Game g = st.mGames.get(r.i("gid", 0));
        if (g == null) {
            return htmlPage("没有这个游戏", "<p>没有这个游戏</p>");
        }
        Version v = g.latest();
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(html(g.name)).append("</h1>");
        b.append("<img src=\"").append(st.iconUrl(g)).append("\" alt=\"\">");
        b.append("<p>").append(html(g.cname)).append(" · ").append(html(v.name)).append(" · ")
                .append(st.downloads(g)).append("次下载</p>");
        if (r.i("strategy", 0) == 1) {
            b.append("<h2>攻略</h2><p>").append(html(g.strategy)).append("</p>");
        } else {
            b.append("<p>").append(html(g.description)).append("</p>");
        }
        b.append("<p><a href=\"").append(st.apkUrl(g, v)).append("\">下载</a></p>");
        return htmlPage(g.name, b.toString());
    }

    /** The page about the app that invites and WeChat shares link to. */
    private static Object clientPage(Store st) {
        Game c = st.mClient;
        return htmlPage(c.name, "<h1>" + html(c.name) + "</h1><p>下载游戏、抢礼包、找玩家。</p><p><a href=\""
                + st.apkUrl(c, c.latest()) + "\">下载 " + html(c.latest().name) + "</a></p>");
    }
}
