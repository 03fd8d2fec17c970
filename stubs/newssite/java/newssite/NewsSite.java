// Stand-in for the news site that the app reads its bulletins from: a small HTTP server on
// 127.0.0.1 that serves the files of one folder (stubs/newssite/www by default), among them the
// video listing page and the thumbnails that it names.
package newssite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsSite {
    public static final Path WWW = Paths.get("stubs/newssite/www");
    /** The listing page, as a path on the site. */
    public static final String LISTING = "/tim-kiem-video/thoi-tiet.htm";

    /** Starts a server for the files under root on a free port; returns its base URL. */
    public static String serve(Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                String name = file.getFileName().toString();
                exchange.getResponseHeaders().set("Content-Type",
                        name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
