/*
 * Stand-in for the app's what's-new server, which can't be had here. It answers
 * GET /whats_new.php?post=N with the post numbered N, read from the file N.html of the folder it is
 * given, and 404 for a post it does not have. The app keeps its URL and reaches this server through
 * Java's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Run: java stubs/server/whatsnew/WhatsNewServer.java <port> <folder of posts>
 */
package whatsnew;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class WhatsNewServer {

    private WhatsNewServer() {
    }

    /** Serves the posts of the folder on a loopback port (0 picks a free one) until stopped. */
    public static HttpServer start(int port, Path posts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/whats_new.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String post = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.matches("post=[0-9]+")) {
                    post = pair.substring("post=".length());
                }
            }
            Path file = post == null ? null : posts.resolve(post + ".html");
            boolean found = file != null && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : ("no post " + post).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "text/html; charset=utf-8" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("What's-new stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", posts from " + args[1]);
    }
}
