// Stand-in for the app's backend server (the .aspx API, the captcha, images and the APK / data-pack
// downloads), since the real one can't be had. A small HTTP server on 127.0.0.1 built from the JDK's
// com.sun.net.httpserver, keeping its state in memory (Backend) and seeded from catalogue.json.
// The app's relative URLs reach it through UrlConfig.baseUrl (system property market.baseUrl); its
// absolute http:// URLs (marketHandle.aspx, CheckUpdate.aspx, VerifyImage.aspx) through the JVM's
// http.proxyHost/http.proxyPort, so it serves by path whatever the host.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MarketServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private MarketServer(HttpServer http) {
        this.http = http;
        this.backend = new Backend(this::baseUrl);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /**
     * Starts the server on 127.0.0.1. Port 0 takes any free port (one whose number contains "71" is
     * given back and another taken); a given port must not contain "71".
     */
    public static MarketServer start(int port) throws IOException {
        if (String.valueOf(port).contains("71")) {
            throw new IllegalArgumentException("port must not contain 71: " + port);
        }
        while (true) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            if (!String.valueOf(http.getAddress().getPort()).contains("71")) {
                MarketServer server = new MarketServer(http);
                http.start();
                return server;
            }
            http.start();
            http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to a mobile number (also printed to stdout when sent), or null. */
    public String lastSmsCode(String mobile) {
        return backend.lastSmsCode(mobile);
    }

    /** The digits of the last captcha image served for a device serial (also printed), or null. */
    public String lastCaptcha(String serial) {
        return backend.lastCaptcha(serial);
    }

    public static void main(String[] args) throws IOException {
        MarketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("market stand-in server at " + server.baseUrl());
        System.out.println("run the app with -Dmarket.baseUrl=" + server.baseUrl()
                + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(uri.getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), params, files);
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", Media.placeholder(path));
            } else if (path.startsWith("files/") || path.startsWith("upload/")) {
                byte[] file = backend.file(path);
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, path, file);
                }
            } else if (path.equalsIgnoreCase("VerifyImage.aspx")) {
                send(ex, 200, "image/png", Media.captcha(backend.newCaptcha(params.getOrDefault("Serial", ""))));
            } else {
                Object reply = backend.api(path.toLowerCase(), new Backend.Params(params), files);
                if (reply == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Whole file, or from the offset of a "bytes=N-" / "bytes=N-M" Range as 206 Partial Content. */
    private static void sendFile(HttpExchange ex, String path, byte[] file) throws IOException {
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(ex, 200, type, file);
            return;
        }
        String[] se = range.trim().substring(6).split("-", 2);
        long start = se[0].isEmpty() ? Math.max(0, file.length - Long.parseLong(se[1].trim())) : Long.parseLong(se[0].trim());
        long end = se[0].isEmpty() || se.length < 2 || se[1].trim().isEmpty() ? file.length - 1
                : Math.min(file.length - 1, Long.parseLong(se[1].trim()));
        if (start >= file.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        byte[] part = java.util.Arrays.copyOfRange(file, (int) start, (int) end + 1);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                params.put(key, value);
            }
        }
    }

    /** Parts with a filename go to files (by field name), the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            if (headStart + 2 > body.length || (body[headStart] == '-' && body[headStart + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            int dataEnd = next < 0 ? body.length : next;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            if (name != null) {
                if (fileName != null) {
                    files.put(name, data);
                    params.put(name + ".filename", fileName);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next < 0 ? -1 : next + 2;
        }
    }

    private static String attribute(String head, String attr) {
        String key = " " + attr + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + attr + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return head.substring(start, head.indexOf('"', start));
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
}
