// Stand-in of the app's update server (not the real one): keeps the emails of the new-version
// wait-list. POST /android-updates/?email=ADDRESS stores the address, one per line in the given
// file, and answers 200; a request without a well-formed email gets 400.
// Start: java stubs/UpdateServer.java PORT FILE (listens on 127.0.0.1 only).

package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/android-updates/", exchange -> {
            String email = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("email="))
                    email = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            int status = 400;
            if ("POST".equals(exchange.getRequestMethod()) && email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                synchronized (UpdateServer.class) {
                    Files.writeString(file, email + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                status = 200;
            }
            byte[] body = (status == 200 ? "saved\n" : "bad request\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
