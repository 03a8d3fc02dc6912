// Stand-in for the app's backend (not available): HTTP plumbing, routing, request log and the files under stubs/server/files.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: new Server(18080).start(), or java -cp DIR server.Server [port] from /work/main. The seed is
 * stubs/server/seed.xml (or the system property server.seed); files are served from files/ beside it.
 * Parameters come from the query string and from a form body alike, their names matched ignoring case. A file
 * part of a multipart body is kept in memory, served under /Files/uploads/, and its parameter is that address.
 */
public final class Server {
    /** One request as the server got it: method, path, parameters (query and form) and headers. */
    public record Req(String method, String path, Map<String, String> params, Map<String, String> headers) {
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    interface Handler {
        String handle(Req r) throws Exception;
    }

    private final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer http;
    private Store store;
    private String base;

    public Server(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        Server s = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
        System.out.println("Backend stand-in listening on " + s.base());
    }

    public Server start() throws Exception {
        store = new Store(Path.of(System.getProperty("server.seed", "stubs/server/seed.xml")));
        routes.clear();
        new UserApi(store).register(this);
        new NewsApi(store).register(this);
        new TaskApi(store).register(this);
        new ResourceApi(store).register(this);
        new GiftApi(store).register(this);
        new ExamApi(store).register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** http://127.0.0.1:PORT, the address that replaces {server} in the seed. */
    public String base() {
        return base;
    }

    /** Every request so far, oldest first. */
    public List<Req> requests() {
        return List.copyOf(requests);
    }

    /** Takes one endpoint out of service (it answers 503), as when that part of the backend is down. */
    public void down(String path) {
        routes.put(path.toLowerCase(), req -> { throw new Down(); });
    }

    /** Publishes a news message now, as the backend's editors do; the app gets it by its next sync or poll. */
    public void publish(String id, String category, String title) {
        store.add("message", "id", id, "category", category, "showType", "0", "published", Store.d2(LocalDateTime.now()))
                .appendChild(store.doc.createElement("title")).setTextContent(title);
    }

    private static final class Down extends RuntimeException {
    }

    /** Changes a setting of the system set (GetSystemSet, logIn's MobileConfig), as the backend's admin does: e.g. publishes a new app version. */
    public void systemSet(String name, String value) {
        synchronized (store) {
            Store.child(store.one("systemSet"), name).setTextContent(value);
        }
    }

    /** Decides a user's identity verification (uploaded by UploadUserAuthInfo), as the backend's reviewers do: state 1 approved, 2 rejected for reason. */
    public void audit(String user, int state, String reason) {
        synchronized (store) {
            org.w3c.dom.Element auth = store.find("auth", "user", user);
            auth.setAttribute("state", String.valueOf(state));
            auth.setAttribute("reason", reason);
        }
    }

    /** The state rows of one kind (user, sms, feedback, ...) as their attributes, with the text under "text": what the calls stored, e.g. the SMS codes sent. */
    public List<Map<String, String>> rows(String tag) {
        synchronized (store) {
            List<Map<String, String>> out = new java.util.ArrayList<>();
            for (org.w3c.dom.Element e : store.all(tag)) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < e.getAttributes().getLength(); i++) row.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
                row.put("text", e.getTextContent().trim());
                out.add(row);
            }
            return out;
        }
    }

    void route(String path, Handler h) {
        routes.put(path.toLowerCase(), h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            Req req = new Req(ex.getRequestMethod(), path, Collections.unmodifiableMap(params), Collections.unmodifiableMap(headers));
            requests.add(req);

            if (path.startsWith("/Files/") && !"POST".equals(req.method())) {
                file(ex, path.substring("/Files/".length()));
                return;
            }
            Handler h = routes.get(path.toLowerCase());
            if (h == null) {
                send(ex, 404, Store.error(404, "接口不存在：" + path));
                return;
            }
            String reply;
            int status = 200;
            try {
                synchronized (store) {
                    reply = h.handle(req);
                }
            } catch (Down e) {
                status = 503;
                reply = Store.error(503, "服务暂不可用");
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = Store.error(-1, "服务器错误：" + e);
            }
            send(ex, status, reply.replace("{server}", base));
        }
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !part.endsWith("\r\n") || !name.find(0) || name.start() > head) continue;
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (file.find(0) && file.start() < head) {
                String key = "uploads/" + (uploads.size() + 1) + "-" + file.group(1);
                uploads.put(key, data);
                into.put(name.group(1), "{server}/Files/" + key);
            } else {
                into.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        boolean json = text.startsWith("{") || text.startsWith("["), html = text.startsWith("<!DOCTYPE html");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : html ? "text/html" : "text/xml") + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    /** GET of a file under files/, with "Range: bytes=N-" / "bytes=N-M" answered by 206. */
    private void file(HttpExchange ex, String name) throws IOException {
        Path p = store.files.resolve(name).normalize();
        byte[] all = uploads.get(name);
        if (all == null && (!p.startsWith(store.files) || !Files.isRegularFile(p))) {
            send(ex, 404, Store.error(404, "文件不存在：" + name));
            return;
        }
        if (all == null) all = Files.readAllBytes(p);
        int from = 0, to = all.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            if (!se[0].isEmpty()) {
                from = Integer.parseInt(se[0]);
                if (!se[1].isEmpty()) to = Math.min(to, Integer.parseInt(se[1]));
            } else {
                from = Math.max(0, all.length - Integer.parseInt(se[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".wav") ? "audio/wav"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, to - from + 1);
        if (!"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(all, from, to - from + 1);
    }
}
