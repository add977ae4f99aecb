// Stand-in for the app's own backend server (accounts, parks, garages, chargers, bookings,
// wallets, coupons, messages): state in memory, seeded from stubs/server/seed.txt.
package com.galridor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {

    public static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Map<String, Function<Call, Map<String, Object>>> routes = new HashMap<>();
    private final Map<String, Function<Call, byte[]>> files = new HashMap<>();
    public volatile Store store;
    private HttpServer http;

    public BackendServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        AppApi.register(this);
        ParkApi.register(this);
        GarageApi.register(this);
        OrderApi.register(this);
        ChargeApi.register(this);
        WalletApi.register(this);
        CouponApi.register(this);
        VehicleApi.register(this);
        ReseredApi.register(this);
        MessageApi.register(this);
    }

    /** Starts on the given port (0: a free one) and returns the port; serves the pictures in images/ beside the seed. */
    public int start(int port) throws IOException {
        try (DirectoryStream<Path> images = Files.newDirectoryStream(Store.seed().resolveSibling("images"))) {
            for (Path image : images) {
                byte[] data = Files.readAllBytes(image);
                file("images/" + image.getFileName(), call -> data);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    /** Back to the seeded state. */
    public void reset() throws IOException {
        store = Store.load();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Function<Call, Map<String, Object>> handler) {
        routes.put("/" + path, handler);
    }

    /** A path whose reply is the bytes of a file. */
    public void file(String path, Function<Call, byte[]> handler) {
        files.put("/" + path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        Function<Call, Map<String, Object>> handler = routes.get(path);
        Call call = new Call(store, readParams(exchange), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        if (files.containsKey(path)) {
            body = files.get(path).apply(call);
        } else if (handler == null) {
            code = 404;
            body = ("no such endpoint " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, Object> reply;
            synchronized (store) {
                reply = handler.apply(call);
            }
            body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] data = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(data, type.substring(type.indexOf("boundary=") + 9), params);
        } else if (data.length > 0) {
            parseQuery(new String(data, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static String now() {
        synchronized (TIME) {
            return TIME.format(new Date());
        }
    }

    /** Reply of the current interfaces: ret 0 is success. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = fail(0, "成功");
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> fail(int ret, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", ret);
        reply.put("msg", msg);
        reply.put("currentTime", now());
        return reply;
    }

    /** Reply of the older interfaces: status 200 is success. */
    public static Map<String, Object> okOld(Object data) {
        Map<String, Object> reply = failOld(200, "成功");
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> failOld(int status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    /** One page (pageNo from 1) of a list. */
    public static <T> List<T> page(List<T> list, Call call) {
        int size = call.integer("pageSize", list.size());
        int from = Math.min(list.size(), (call.integer("pageNo", 1) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BackendServer(Store.load()).start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }
}
