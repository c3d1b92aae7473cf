/*
 * Stand-in for the ad and analytics servers. GET /ads?positionId=P answers the ads that
 * files/ads.json holds for P ({base}: this server); other paths are served from files/.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInServer {
    private static final Path FILES = Paths.get("stubs", "files");

    /** Starts the server on a free loopback port. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            try {
                if (path.equals("/ads")) {
                    String query = String.valueOf(exchange.getRequestURI().getQuery());
                    String positionId = query.replaceAll("^(.*&)?positionId=([^&]*).*$", "$2");
                    String inventory = Files.readString(FILES.resolve("ads.json")).replace("{base}", base);
                    JSONArray ads = new JSONObject(inventory).optJSONArray(positionId);
                    body = (ads == null ? "[]" : ads.toString()).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = Files.readAllBytes(FILES.resolve(path.substring(1)));
                }
            } catch (IOException | JSONException e) {
                status = 404;
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
