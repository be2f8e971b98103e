// Stand-in for the thumbnail image server, which can't be reached here: an HTTP server on this
// machine that answers GET /vi/<id>/mqdefault.jpg with <folder>/<id>.jpg, or 404 for an id it
// doesn't hold. Java's http.proxyHost/http.proxyPort point the app's unchanged address at it.
package thumbnails;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ThumbnailServer {

    /** Starts serving the folder on a free loopback port; the caller reads the port and stops it. */
    public static HttpServer start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vi/", exchange -> {
            // The path is /vi/<id>/mqdefault.jpg, also when the request names the whole address.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            File file = new File(folder, (parts.length == 4 ? parts[2] : "") + ".jpg");
            if (parts.length == 4 && parts[3].equals("mqdefault.jpg") && file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
