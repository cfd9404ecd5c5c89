/*
 * Stand-in for the game's payment server behind the transmiturl string (a game's server is not
 * rebuilt here). It serves the three calls of the web payment bridge on this machine and answers
 * unpaid: "fail" for the two order calls and an empty product list.
 *
 * Start: java -cp target/classes payserver.PaymentServer [port]   (port 18089 by default)
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentServer {

    private final HttpServer server;
    private final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

    public PaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/thirdPayOrder", new Answer("POST", "fail"));
        server.createContext("/productDetail", new Answer("GET", "[]"));
        server.createContext("/orderDetail", new Answer("GET", "fail"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form bodies posted to /thirdPayOrder, decoded, in order. */
    public List<String> orders() {
        return orders;
    }

    private class Answer implements HttpHandler {
        private final String method;
        private final String body;

        Answer(String method, String body) {
            this.method = method;
            this.body = body;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String request = URLDecoder.decode(readAll(exchange.getRequestBody()), "UTF-8");
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
            if (!method.equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            if ("POST".equals(method)) {
                orders.add(request);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        new PaymentServer(port).start();
        System.out.println("payment server stand-in on http://localhost:" + port);
    }
}
