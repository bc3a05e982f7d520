// Stand-in for the help centre's backend (the game's server, not rebuilt): HTTP on 127.0.0.1 that
// answers /upload_config with a presigned PUT url on itself and the file's url, stores what is PUT
// to a presigned url, and keeps unread message counts per fpid for /unread.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HelpBackendStandIn {
    public final String baseUrl;
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final Map<String, String> signatures = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public HelpBackendStandIn() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void setUnreadCount(String fpid, int count) {
        unread.put(fpid, count);
    }

    /** What was PUT for a file url that /upload_config gave, or null. */
    public byte[] getFile(String fileUrl) {
        return files.get(fileUrl.substring(baseUrl.length()));
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") && exchange.getRequestMethod().equals("PUT")) {
                String query = exchange.getRequestURI().getQuery();
                boolean signed = query != null && query.equals("signature=" + signatures.remove(path));
                if (signed) {
                    files.put(path, body);
                }
                reply(exchange, signed ? 200 : 403, "");
                return;
            }
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (path.equals("/upload_config")) {
                String name = request.getString("filename");
                String folder = "/files/" + UUID.randomUUID() + "/";
                String signature = UUID.randomUUID().toString();
                signatures.put(folder + name, signature);
                String fileUrl = baseUrl + folder + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
                reply(exchange, 200, new JSONObject().put("presigned_url", fileUrl + "?signature=" + signature).put("file_url", fileUrl).toString());
            } else if (path.equals("/unread")) {
                reply(exchange, 200, new JSONObject().put("count", unread.getOrDefault(request.getString("fpid"), 0)).toString());
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (Exception e) {
            reply(exchange, 400, "{\"error\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    static void reply(HttpExchange exchange, int status, String body) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            exchange.close();
        }
    }
}
