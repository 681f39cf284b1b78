/*
 * Stand-in for the ad auction server that OnlineConfig.requestAuction posts to: a small HTTP
 * server on this machine. Each request is a form (at, aoo, fn = user_request_product, nm); the
 * highest of the bids it was given wins, and the reply is "<request id>_<winner>_<bid>". With no
 * bids the auction fails with 404 and "<request id>_no bids_0".
 */
package auctionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuctionServer implements HttpHandler {
    private final Map<String, Double> bids;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
    private final HttpServer server;

    public AuctionServer(int port, Map<String, Double> bids) throws IOException {
        this.bids = bids;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/auction", this);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/auction";
    }

    /** The forms received so far, in order. */
    public List<Map<String, String>> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        requests.add(form);
        String[] fn = String.valueOf(form.get("fn")).split("_");
        String requestId = fn.length > 1 ? fn[1] : "";
        String winner = null;
        for (Map.Entry<String, Double> bid : bids.entrySet()) {
            if (winner == null || bid.getValue() > bids.get(winner)) {
                winner = bid.getKey();
            }
        }
        int status = winner == null ? 404 : 200;
        String reply = winner == null ? requestId + "_no bids_0" : requestId + "_" + winner + "_" + bids.get(winner);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
