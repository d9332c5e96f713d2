/*
 * Stand-in for the app's REST backend behind RetrofitService.ENDPOINT, which is not reachable
 * here. A small HTTPS server on 127.0.0.1:8888 (the JVM's host table, stubs/hosts, maps the
 * endpoint's host here; the build makes its certificate with keytool and the test JVM trusts it),
 * serving only the endpoints the app calls. It keeps its state in memory,
 * seeded from stubs/backend.json, and computes every answer from the request and that state. It also
 * takes the TCP connections of the RTMP links it hands out (port 1935).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    public static final int PORT = 8888;
    static final int RTMP_PORT = 1935;

    private static HttpsServer server;
    private static ServerSocket rtmpServer;
    private static final List<Socket> rtmpConnections = Collections.synchronizedList(new ArrayList<>());
    /** Every request served, as "METHOD path?query", oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static JsonObject seed;
    private static int updateClicks;
    private static int nextId = 1;
    private static final Map<Integer, Live> lives = new LinkedHashMap<>();
    private static final List<JsonObject> complaints = new ArrayList<>();
    private static final Map<String, List<Integer>> purchases = new HashMap<>();

    private static final Gson gson = new Gson();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /** One live: its viewers' watch sessions give live_count, views_count and users_log. */
    private static class Live {
        int id;
        long userId;
        long groupId;
        String username, firstName, lastName, groupName, title = "";
        long started;
        long stopped = -1;
        final Map<Long, Viewer> viewers = new LinkedHashMap<>();
    }

    private static class Viewer {
        String firstName, lastName;
        long watchedMillis;
        long joined = -1;
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String dir = System.getProperty("stubs.dir", "stubs");
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "backend.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", Backend::handle);
        server.start();
        rtmpServer = new ServerSocket(RTMP_PORT, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(Backend::acceptRtmp, "rtmp-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The stand-ins' TLS: the build's certificate for the backend's and Translate's hosts. */
    static SSLContext tls() throws IOException {
        try {
            char[] password = System.getProperty("stubs.keystore.password", "stubpass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            // Where Conscrypt is installed (Robolectric installs it first), the JDK's own TLS engine
            // can't start beside it, so the server takes Conscrypt's.
            Provider conscrypt = Security.getProvider("Conscrypt");
            SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Takes the RTMP links' connections: it reads what a publisher sends until it hangs up. */
    private static void acceptRtmp() {
        ServerSocket listening = rtmpServer;
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                rtmpConnections.add(socket);
                Thread reader = new Thread(() -> {
                    byte[] buffer = new byte[4096];
                    try (InputStream in = socket.getInputStream()) {
                        while (in.read(buffer) >= 0) {
                            // The stream itself is not kept.
                        }
                    } catch (IOException ignored) {
                    }
                    rtmpConnections.remove(socket);
                }, "rtmp-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            try {
                rtmpServer.close();
                synchronized (rtmpConnections) {
                    for (Socket socket : rtmpConnections) {
                        socket.close();
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in on 127.0.0.1:" + PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject body = null;
        if (method.equals("POST") || method.equals("PUT")) {
            JsonElement element = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
        String user = exchange.getRequestHeaders().getFirst("User-id");
        Object[] answer;
        try {
            synchronized (Backend.class) {
                answer = route(method, path, params, body, user);
            }
        } catch (RuntimeException e) {
            answer = new Object[]{400, error(e.toString())};
        }
        byte[] bytes = gson.toJson((JsonElement) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object[] route(String method, String path, Map<String, String> params, JsonObject body, String user) {
        Matcher m;
        String route = method + " " + path;
        if (route.equals("GET /messenger/v1/update/")) {
            JsonObject version = new JsonObject();
            version.add("code", seed.get("latest_version_code"));
            return ok(data(single(version)));
        } else if (route.equals("PUT /messenger/v1/update/add_count/")) {
            updateClicks++;
            JsonObject counter = new JsonObject();
            counter.addProperty("count", updateClicks);
            return ok(counter);
        } else if (route.equals("GET /translation/v1/complaint_type/")) {
            return ok(data(seed.getAsJsonArray("complaint_types")));
        } else if (route.equals("POST /translation/v1/complaint/")) {
            JsonObject complaint = body.deepCopy();
            complaint.addProperty("id", complaints.size() + 1);
            complaint.addProperty("user_id", user);
            complaints.add(complaint);
            return ok(data(single(complaint)));
        } else if (route.equals("GET /translation/v1/schedule/")) {
            JsonArray items = new JsonArray();
            for (JsonElement item : seed.getAsJsonArray("schedule")) {
                if (item.getAsJsonObject().get("owner_id").getAsString().equals(params.get("owner_id"))) {
                    items.add(item);
                }
            }
            return ok(items);
        } else if (route.equals("GET /translation/v1/translation_permission/get_users/")) {
            JsonArray found = new JsonArray();
            for (JsonElement group : seed.getAsJsonArray("group_translators")) {
                if (group.getAsJsonObject().get("group_id").getAsString().equals(params.get("group_id"))) {
                    found.add(group);
                }
            }
            return ok(data(found));
        } else if (route.equals("GET /store/v1/package_sticker/")) {
            JsonArray packages = new JsonArray();
            List<Integer> bought = purchases.getOrDefault(user, Collections.emptyList());
            for (JsonElement element : seed.getAsJsonArray("package_stickers")) {
                JsonObject sticker = element.getAsJsonObject().deepCopy();
                sticker.addProperty("paid", bought.contains(sticker.get("id").getAsInt()));
                packages.add(sticker);
            }
            return ok(data(packages));
        } else if (route.equals("POST /store/v1/purchase/")) {
            String buyer = user != null ? user : "";
            purchases.computeIfAbsent(buyer, k -> new ArrayList<>()).add(body.get("package_sticker").getAsInt());
            return new Object[]{201, data(body)};
        } else if (route.equals("GET /translation/v4/users_log/")) {
            Live live = lives.get(Integer.parseInt(params.get("translation")));
            if (live == null) {
                return notFound();
            }
            JsonArray log = new JsonArray();
            for (Viewer viewer : live.viewers.values()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("first_name", viewer.firstName);
                entry.addProperty("last_name", viewer.lastName);
                long watched = viewer.watchedMillis + (viewer.joined >= 0 ? System.currentTimeMillis() - viewer.joined : 0);
                entry.addProperty("duration", seconds(watched));
                log.add(entry);
            }
            return ok(data(log));
        } else if (route.equals("PUT /translation/v4/active/add_count/") || route.equals("PUT /translation/v4/active/remove_count/")) {
            Live live = activeOf(body.get("streamer_id").getAsLong(), body.get("group_id").getAsLong());
            if (live == null) {
                return notFound();
            }
            long viewerId = Long.parseLong(user);
            Viewer viewer = live.viewers.computeIfAbsent(viewerId, k -> new Viewer());
            viewer.firstName = stringOf(body, "first_name");
            viewer.lastName = stringOf(body, "last_name");
            long now = System.currentTimeMillis();
            if (path.endsWith("add_count/") && viewer.joined < 0) {
                viewer.joined = now;
            } else if (path.endsWith("remove_count/") && viewer.joined >= 0) {
                viewer.watchedMillis += now - viewer.joined;
                viewer.joined = -1;
            }
            return ok(new JsonPrimitive(bean(live).get("live_count").getAsString()));
        } else if ((m = Pattern.compile("PUT /translation/v4/history/(\\d+)/").matcher(route)).matches()) {
            Live live = lives.get(Integer.parseInt(m.group(1)));
            if (live == null || live.stopped < 0) {
                return notFound();
            }
            String title = stringOf(body, "title");
            if (!title.isEmpty()) {
                live.title = title;
            }
            return ok(data(single(bean(live))));
        } else if (route.equals("GET /translation/v4/history/")) {
            JsonArray archived = new JsonArray();
            for (Live live : lives.values()) {
                if (live.stopped >= 0 && String.valueOf(live.groupId).equals(params.get("group_id"))) {
                    archived.add(bean(live));
                }
            }
            return ok(data(archived));
        } else if ((m = Pattern.compile("GET /translation/v5/active/(\\d+)/").matcher(route)).matches()) {
            Live live = lives.get(Integer.parseInt(m.group(1)));
            if (live == null || live.stopped >= 0) {
                return notFound();
            }
            return ok(data(single(bean(live))));
        } else if (route.equals("GET /translation/v5/active/")) {
            JsonArray active = new JsonArray();
            for (Live live : lives.values()) {
                if (live.stopped < 0 && String.valueOf(live.groupId).equals(params.get("group_id"))) {
                    active.add(bean(live));
                }
            }
            return ok(data(active));
        } else if (route.equals("POST /translation/v5/active/")) {
            Live live = new Live();
            live.id = nextId++;
            live.userId = Long.parseLong(user);
            live.groupId = body.get("group_id").getAsLong();
            live.username = stringOf(body, "username");
            live.firstName = stringOf(body, "first_name");
            live.lastName = stringOf(body, "last_name");
            live.groupName = stringOf(body, "group_name");
            live.started = System.currentTimeMillis();
            lives.put(live.id, live);
            return new Object[]{201, objects(live)};
        } else if ((m = Pattern.compile("DELETE /translation/v5/active/(\\d+)/").matcher(route)).matches()) {
            Live live = lives.get(Integer.parseInt(m.group(1)));
            if (live == null || live.stopped >= 0) {
                return notFound();
            }
            live.stopped = System.currentTimeMillis();
            for (Viewer viewer : live.viewers.values()) {
                if (viewer.joined >= 0) {
                    viewer.watchedMillis += live.stopped - viewer.joined;
                    viewer.joined = -1;
                }
            }
            return ok(objects(live));
        }
        return notFound();
    }

    private static Live activeOf(long streamerId, long groupId) {
        for (Live live : lives.values()) {
            if (live.stopped < 0 && live.userId == streamerId && live.groupId == groupId) {
                return live;
            }
        }
        return null;
    }

    private static JsonObject bean(Live live) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", live.id);
        bean.addProperty("first_name", live.firstName);
        bean.addProperty("last_name", live.lastName);
        bean.addProperty("title", live.title);
        synchronized (DATE_FORMAT) {
            bean.addProperty("started_datetime", DATE_FORMAT.format(new Date(live.started)));
        }
        long end = live.stopped >= 0 ? live.stopped : System.currentTimeMillis();
        bean.addProperty("duration", seconds(end - live.started));
        bean.addProperty("group_id", String.valueOf(live.groupId));
        bean.addProperty("user_id", String.valueOf(live.userId));
        bean.addProperty("views_count", live.viewers.size());
        int watching = 0;
        for (Viewer viewer : live.viewers.values()) {
            if (viewer.joined >= 0) {
                watching++;
            }
        }
        bean.addProperty("live_count", watching);
        return bean;
    }

    private static JsonObject objects(Live live) {
        JsonObject links = new JsonObject();
        // The player links lead nowhere a stream comes back from. The RTMP one is the streamer's
        // own listener, which only reads. The HLS one is a /hls/ path that route() does not serve,
        // so it gets the 404 answer.
        String rtmp = "rtmp://localhost:" + RTMP_PORT + "/live/" + live.id;
        links.addProperty("LIVE_STREAMER_URL", rtmp);
        links.addProperty("LIVE_PLAYER_URL", rtmp);
        links.addProperty("LIVE_PLAYER_HLS_URL", "https://localhost:" + PORT + "/hls/" + live.id + ".m3u8");
        JsonObject object = new JsonObject();
        object.addProperty("id", live.id);
        object.add("stat_request_frequency", seed.get("stat_request_frequency"));
        object.add("links", links);
        JsonObject answer = new JsonObject();
        answer.add("objects", single(object));
        return answer;
    }

    private static String seconds(long millis) {
        return String.format(Locale.US, "%.2f", millis / 1000.0);
    }

    private static String stringOf(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonObject data(JsonElement element) {
        JsonObject answer = new JsonObject();
        answer.add("data", element);
        return answer;
    }

    private static JsonObject error(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", text);
        return answer;
    }

    private static Object[] ok(JsonElement element) {
        return new Object[]{200, element};
    }

    private static Object[] notFound() {
        return new Object[]{404, error("Not found.")};
    }
}
