// Stand-in for the app-link server, which can't be had here: a small JDK HTTP server on 127.0.0.1.
// GET /app_link/NAME/ answers {"status":true,"ac_link":...,"privacy_link":...,"data":[...]} built
// from the data file NAME.json; POST /app_link/install/ records an install report; any other path
// answers 404 with {"status":false}.
package applink;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLinkServer {
    /** The data files that the start and the tests serve. */
    public static final File DATA = new File("stubs/applink/data");

    /** The bodies of the install reports received, oldest first. */
    public final List<String> installReports = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dataDir;

    private AppLinkServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppLinkServer start(int port, File dataDir) throws IOException {
        return new AppLinkServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String answer;
        try {
            if (path.equals("/app_link/install/") && exchange.getRequestMethod().equals("POST")) {
                installReports.add(new String(body, StandardCharsets.UTF_8));
                answer = new JSONObject().put("status", true).toString();
            } else {
                File file = path.matches("/app_link/\\w+/") ? new File(dataDir, path.split("/")[2] + ".json") : null;
                if (file != null && file.isFile()) {
                    answer = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                            .put("status", true).toString();
                } else {
                    code = 404;
                    answer = "{\"status\":false,\"message\":\"unknown path\"}";
                }
            }
        } catch (JSONException e) {
            code = 500;
            answer = "{\"status\":false,\"message\":\"bad data file\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
