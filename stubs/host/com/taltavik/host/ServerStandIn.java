/*
 * Stand-in for the game's servers, on this machine (stubs/hosts points scores.example and
 * www.studio.example at 127.0.0.1; the URLs imply port 80). It keeps the scores it receives and
 * answers the high-score list computed from them (30 "name|score|" pairs, padded, then "rank|"),
 * logs error reports, and answers the SDK's ad-config POST with the JSON file it is given.
 */
package com.taltavik.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServerStandIn {
    public static final String AD_CONFIG_URL = "http://127.0.0.1/adManager/adapi2.php";
    private static HttpServer server;
    /** Best score per player UUID, and the name it was sent with. */
    public static final Map<String, Integer> scores = new LinkedHashMap<>();
    private static final Map<String, String> names = new HashMap<>();
    public static final List<String> errorReports = new ArrayList<>();
    public static volatile String adConfig = "{}";

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/scores/UnicornRun.php", ServerStandIn::scores);
        server.createContext("/misc/reporterror.php", exchange -> {
            String report = body(exchange);
            System.out.println("[server] error report: " + report);
            synchronized (errorReports) {
                errorReports.add(report);
            }
            answer(exchange, "ok");
        });
        server.createContext("/adManager/adapi2.php", exchange -> {
            System.out.println("[server] ad config request: " + body(exchange));
            answer(exchange, adConfig);
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void scores(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String uuid = query.getOrDefault("UUID", "");
        StringBuilder list = new StringBuilder();
        synchronized (scores) {
            try {
                int score = Integer.parseInt(query.getOrDefault("score", ""));
                if (score > scores.getOrDefault(uuid, -1)) scores.put(uuid, score);
                names.put(uuid, query.getOrDefault("fname", ""));
            } catch (NumberFormatException e) {
                System.out.println("[server] score not a number: " + query.get("score"));
            }
            List<String> ranked = new ArrayList<>(scores.keySet());
            ranked.sort((a, b) -> scores.get(b) - scores.get(a));
            for (int i = 0; i < 30; i++) {
                list.append(i < ranked.size() ? names.get(ranked.get(i)) + "|" + scores.get(ranked.get(i)) : "-|0").append('|');
            }
            list.append(ranked.indexOf(uuid) + 1).append('|');
        }
        System.out.println("[server] scores for " + uuid + ": " + list);
        answer(exchange, list.toString());
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
