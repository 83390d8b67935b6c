// Stand-in for the app's servers (config host, backend, addon file host, public-ip service),
// which can't be had here. It is one small HTTP server on 127.0.0.1 acting as the JVM's
// HTTP/HTTPS proxy, doing their work from the data files in stubs/data. The backend and the
// addon file host answer over TLS only.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONObject;

public final class StubServer {
    private static final Map<String, String[]> REQUIRED = Map.of(
            "app_install", new String[] {"device_id", "app_id", "token", "ip", "device_model", "app_version"},
            "update_token", new String[] {"device_id", "app_id", "token"},
            "update_status", new String[] {"device_id"});
    private static final String NOT_FOUND = "{\"status\":false,\"msg\":\"not found\"}";
    private static StubServer shared;

    private final ServerSocket server;
    private final Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
    private final Map<String, List<String>> posts = new HashMap<>();
    private SSLSocketFactory tls;

    private record Request(String method, String target, Map<String, String> headers, byte[] body) {}

    private record Response(int code, String type, byte[] body) {}

    private StubServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                shared = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String port = String.valueOf(shared.port());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
        }
        return shared;
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<String> posted(String endpoint) {
        synchronized (posts) {
            return new ArrayList<>(posts.getOrDefault(endpoint, List.of()));
        }
    }

    public void clearPosted() {
        synchronized (posts) {
            posts.clear();
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stub-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            Request request = read(socket.getInputStream());
            if (request == null) {
                return;
            }
            if (!request.method().equals("CONNECT")) {
                String host = URI.create(request.target()).getHost();
                if (host == null) {
                    host = request.headers().getOrDefault("host", "").replaceFirst(":\\d+$", "");
                }
                respond(socket, route(host, request, socket, false));
                return;
            }
            int colon = request.target().lastIndexOf(':');
            String host = request.target().substring(0, colon);
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // Unlike a proxy following HTTP CONNECT, which relays the tunnel's bytes untouched to
            // the named host, this one ends TLS itself with the keystore's certificate, so the
            // handshake succeeds only if the client trusts that certificate, and it answers a
            // single request before closing.
            try (SSLSocket tunnel = (SSLSocket) tls().createSocket(
                    socket, host, Integer.parseInt(request.target().substring(colon + 1)), true)) {
                tunnel.setUseClientMode(false);
                Request inner = read(tunnel.getInputStream());
                if (inner != null) {
                    respond(tunnel, route(host, inner, socket, true));
                }
            }
        } catch (Exception e) {
            // A broken connection is just closed.
        }
    }

    private synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(
                    Paths.get(System.getProperty("stub.keystore", "target/stub-tls.p12")))) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        }
        return tls;
    }

    private Response route(String host, Request request, Socket socket, boolean tls) throws IOException {
        URI uri = URI.create(request.target());
        String path = uri.getPath() == null ? "" : uri.getPath();
        boolean get = request.method().equals("GET");
        if (path.contains("..") || path.contains("//")) {
            return json(404, NOT_FOUND);
        }
        switch (host) {
            case "config-host.example":
                if (get && path.matches("/modern/[^/]+\\.json")) {
                    return file(data.resolve(path.substring(1)));
                }
                if (get && path.equals("/setting/admob/get_adsid.php")) {
                    String id = query(uri.getRawQuery(), "app_id");
                    Response found = id.matches("[\\w.-]+") ? file(data.resolve("settings/" + id + ".json")) : null;
                    return found != null && found.code() == 200
                            ? found : json(404, "{\"status\":false,\"msg\":\"unknown app_id\"}");
                }
                break;
            case "backend.example":
                String endpoint = path.replaceFirst("^/api/", "");
                if (tls && request.method().equals("POST") && path.startsWith("/api/") && REQUIRED.containsKey(endpoint)) {
                    return post(endpoint, request.body());
                }
                break;
            case "203.0.113.10":
                if (tls && get && path.startsWith("/ftp/addons/")) {
                    return file(data.resolve("addons").resolve(path.substring("/ftp/addons/".length())));
                }
                break;
            case "api.ipify.org":
                if (get && path.equals("/")) {
                    return json(200, "{\"ip\":\"" + socket.getInetAddress().getHostAddress() + "\"}");
                }
                break;
            default:
                break;
        }
        return json(404, NOT_FOUND);
    }

    private Response post(String endpoint, byte[] body) {
        JSONObject object;
        try {
            object = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return json(400, "{\"status\":false,\"code\":0,\"msg\":\"invalid json\"}");
        }
        for (String field : REQUIRED.get(endpoint)) {
            // Values must be present and non-empty; the app sends app_version as a number.
            Object value = object.opt(field);
            if (value == null || value == JSONObject.NULL || value.toString().isEmpty()) {
                return json(400, "{\"status\":false,\"code\":0,\"msg\":\"missing " + field + "\"}");
            }
        }
        synchronized (posts) {
            posts.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(object.toString());
        }
        return json(200, "{\"status\":true,\"code\":1,\"msg\":\"ok\"}");
    }

    private static Response file(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            return json(404, NOT_FOUND);
        }
        String name = path.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Response(200, type, Files.readAllBytes(path));
    }

    private static Response json(int code, String body) {
        return new Response(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String query(String raw, String name) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return "";
    }

    private static Request read(InputStream in) throws IOException {
        String first = line(in);
        if (first == null || first.isBlank()) {
            return null;
        }
        String[] parts = first.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
            int i = l.indexOf(':');
            if (i > 0) {
                headers.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
            }
        }
        // Only Content-Length sets the body's size, whereas HTTP/1.1 recipients must parse chunked
        // transfer coding; a chunked request body is read here as empty.
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        return new Request(parts[0], parts[1], headers, in.readNBytes(length));
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return c == -1 && bytes.size() == 0 ? null : bytes.toString(StandardCharsets.ISO_8859_1);
    }

    private static void respond(Socket socket, Response response) throws IOException {
        String reason = response.code() == 200 ? "OK" : response.code() == 400 ? "Bad Request" : "Not Found";
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + response.code() + " " + reason + "\r\nContent-Type: " + response.type()
                + "\r\nContent-Length: " + response.body().length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body());
        out.flush();
    }
}
