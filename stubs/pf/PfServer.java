// Replacement for the SGP platform server, which cannot be had here: /receipt keeps each
// non-empty receipt posted to it and answers 200; an empty one gets 400.
package pf;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PfServer {
    public static final List<String> receipts = new CopyOnWriteArrayList<>();

    public static void start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/receipt", exchange -> {
            String receipt = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            boolean empty = receipt.isEmpty();
            if (!empty) {
                receipts.add(receipt);
            }
            exchange.sendResponseHeaders(empty ? 400 : 200, -1);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }
}
