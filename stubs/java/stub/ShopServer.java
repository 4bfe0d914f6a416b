/*
 * Stand-in for a company's web shop host: the cart the product scanner adds to, over https with
 * its own certificate (stubs/shop.p12; stubs/shop-trust.p12 is what a run trusts). A cart belongs
 * to the shop page's cookies; /index.php?controller=cart&action=add (POST code=...) adds a product
 * code, and every cart request answers with the cart's codes, one a line.
 * Run: java ... stub.ShopServer PORT
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keys each cart by the whole Cookie header value. A request with no cookie, or without
 * controller=cart in its query, gets 403, and an add whose body lacks a nonempty code= gets 400.
 * Every reply still carries that cookie's cart lines.
 */
public class ShopServer {

    private static final char[] PASSWORD = "stubshop".toCharArray();

    private final Map<String, List<String>> carts = new HashMap<>();
    private final HttpsServer server;

    public ShopServer(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/shop.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new ShopServer(Integer.parseInt(args[0]));
        System.out.println("shop stand-in on https://127.0.0.1:" + args[0]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        int status = 200;
        if (cookie == null || !query.contains("controller=cart")) {
            status = 403;
        } else if (query.contains("action=add")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String code = body.startsWith("code=") ? URLDecoder.decode(body.substring(5), "UTF-8") : "";
            if (code.isEmpty()) {
                status = 400;
            } else {
                carts.computeIfAbsent(cookie, key -> new ArrayList<>()).add(code);
            }
        }
        byte[] answer = String.join("\n", carts.getOrDefault(cookie, new ArrayList<>())).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
