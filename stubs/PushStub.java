package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, not the real servers, which can't be had here. One small server for the two servers
 * the app talks to:
 * - the push API (ConfigByDrararia.APPDETAIL): appDetail answers the catalog's apps
 *   (stubs/catalog/ID.json) for the ids it is sent, and /files/ serves what they link
 *   (stubs/files/: icons, screenshots, APKs);
 * - the stats server of ReportManager: deviceReport answers a uuid made from the device's data
 *   (the same device gets the same uuid); the other reports are recorded, printed and answered 200.
 * Run: java stubs/PushStub.java [port] (127.0.0.1:8089 by default). The app reaches it through
 * http.proxyHost=127.0.0.1 and http.proxyPort, so the code's URLs stay as written.
 */
public class PushStub {
    private static final String API = "/imSdk/restfulApi/";
    private static final Pattern APP_IDS = Pattern.compile("\"appId\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private final HttpServer server;
    private final Path dir;
    /** What the stats endpoints received, each "endpoint body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public PushStub(int port, Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API + "appDetail", this::appDetail);
        server.createContext(API + "deviceReport", this::deviceReport);
        for (String name : new String[]{"deviceAction", "deviceActivity", "customEvents", "errorMsgLogs", "deviceTokenReport"}) {
            server.createContext(API + name, this::record);
        }
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PushStub stub = new PushStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Paths.get("stubs"));
        System.out.println("push and stats stub on 127.0.0.1:" + stub.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {"appDetailList":[...]}: the catalog's apps for the form field data {"appId":[...]}, in order. */
    private void appDetail(HttpExchange exchange) throws IOException {
        Matcher ids = APP_IDS.matcher(body(exchange));
        if (!ids.find()) {
            send(exchange, 400, "{\"code\":400,\"msg\":\"缺少appId\"}", "application/json");
            return;
        }
        List<String> apps = new ArrayList<>();
        Matcher id = QUOTED.matcher(ids.group(1));
        while (id.find()) {
            Path app = dir.resolve("catalog").resolve(id.group(1) + ".json");
            if (Files.isRegularFile(app)) {
                apps.add(new String(Files.readAllBytes(app), StandardCharsets.UTF_8).trim());
            }
        }
        send(exchange, 200, "{\"appDetailList\":[" + String.join(",", apps) + "]}", "application/json");
    }

    private void deviceReport(HttpExchange exchange) throws IOException {
        String device = body(exchange);
        String uuid = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
        keep("deviceReport", device);
        send(exchange, 200, "{\"code\":200,\"uuid\":\"" + uuid + "\"}", "application/json");
    }

    private void record(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        keep(path.substring(path.lastIndexOf('/') + 1), body(exchange));
        send(exchange, 200, "{\"code\":200}", "application/json");
    }

    private void keep(String endpoint, String body) {
        received.add(endpoint + " " + body);
        System.out.println("[stats] " + endpoint + " <- " + body);
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = dir.resolve("files").resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"文件不存在\"}", "application/json");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
        send(exchange, 200, Files.readAllBytes(file), type);
    }

    /** The form field data that both servers take, decoded as a form is. */
    private static String body(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            if (field.startsWith("data=")) {
                return URLDecoder.decode(field.substring("data=".length()), StandardCharsets.UTF_8);
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
