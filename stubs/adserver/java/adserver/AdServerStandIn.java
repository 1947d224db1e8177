/*
 * Stand-in for the ad server (https://www.adserver.example) and for the connectivity check
 * (http://www.google.com), which can't be had here. It serves on this machine, from the files in
 * stubs/adserver/data: the ad of an app in a language, the app's news item and the images the
 * ads name. The JVM settings of the runs (jdk.net.hosts.file, javax.net.ssl.trustStore) point
 * both names at 127.0.0.1 and trust its certificate.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServerStandIn {

    private static final File HOME = new File("stubs/adserver");
    private static final char[] PASSWORD = "violintools".toCharArray();
    private static HttpsServer adServer;
    private static HttpServer connectivityCheck;

    public static synchronized void start() throws Exception {
        // A second start while the servers run returns at once, so each test's setup can call it
        // again; only stop clears them for a later start.
        if (adServer != null) return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "server.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        adServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        adServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        adServer.createContext("/", AdServerStandIn::serve);
        adServer.setExecutor(Executors.newCachedThreadPool());
        adServer.start();
        connectivityCheck = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        connectivityCheck.createContext("/", exchange -> reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8)));
        connectivityCheck.start();
    }

    public static synchronized void stop() {
        if (adServer == null) return;
        adServer.stop(0);
        connectivityCheck.stop(0);
        adServer = null;
        connectivityCheck = null;
    }

    /** /api/ad/?lang=&app=, /api/news/?app= and /img/NAME; an ad or news item it lacks is {}. */
    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        File file;
        if (path.equals("/api/ad/")) {
            // A missing app or lang parameter puts null into the name, for example
            // ad_null_en.json, which then gets the {} reply.
            file = data("ad_" + query.get("app") + "_" + query.get("lang") + ".json");
        } else if (path.equals("/api/news/")) {
            file = data("news_" + query.get("app") + ".json");
        } else if (path.startsWith("/img/")) {
            file = data("img/" + path.substring("/img/".length()));
            if (!file.isFile()) {
                reply(exchange, 404, new byte[0]);
                return;
            }
        } else {
            reply(exchange, 404, new byte[0]);
            return;
        }
        reply(exchange, 200, file.isFile() ? Files.readAllBytes(file.toPath()) : "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static File data(String name) {
        return new File(HOME, "data/" + name);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
