/*
 * Stand-in for the app-builder API server, for tests and runs by hand (not part of the app).
 * A small JDK HttpServer on 127.0.0.1 that answers the app's API calls from a JSON data file:
 * {"apps": {"<app id>": {"init": {...}, "notifications": [...], "users": [...]}}}.
 * Devices, device keys and users created by join are kept in memory only.
 */
package com.syrorex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServerStub {

    private static final String NO_APP = error("NO_APP");

    private final JSONObject apps;
    private final HttpServer server;
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> deviceKeys = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    private ApiServerStub(JSONObject data) throws IOException, JSONException {
        apps = data.getJSONObject("apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServerStub start(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        ApiServerStub stub;
        try {
            stub = new ApiServerStub(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized Map<String, Map<String, String>> deviceKeys() {
        return new LinkedHashMap<>(deviceKeys);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String method = exchange.getRequestMethod();
            // The raw target, not getRawPath(): "//webview/.." would parse as a host "webview".
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/{2,}", "/");
            String query = mark < 0 ? null : target.substring(mark + 1);
            Map<String, String> params = parseForm(query);
            if ("POST".equals(method)) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = exchange.getRequestBody().read(chunk)) > 0; ) {
                    bytes.write(chunk, 0, n);
                }
                params.putAll(parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                requests.add(method + " " + path + (query != null ? "?" + query : ""));
                body = answer(method + " " + path, params);
            }
            if (body == null) {
                status = 404;
                body = error("NOT_FOUND");
            } else if (body.equals(NO_APP)) {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            body = error("SERVER_ERROR");
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // Returns the JSON answer, or null when no endpoint matches. Called holding the lock.
    private String answer(String route, Map<String, String> params) throws JSONException {
        switch (route) {
            case "GET /webview/v3_webview_init": {
                JSONObject app = apps.optJSONObject(String.valueOf(params.get("app")));
                return app == null ? NO_APP : app.getJSONObject("init").toString();
            }
            case "GET /webview/notification-list": {
                JSONObject app = apps.optJSONObject(String.valueOf(params.get("app")));
                if (app == null) {
                    return NO_APP;
                }
                return notificationPage(app, params).toString();
            }
            case "POST /app_device/update-device":
                devices.put(key(params.get("uuid")), params);
                return success();
            case "POST /common/update-device-key":
                deviceKeys.put(key(params.get("uuid")), params);
                return success();
            case "POST /user/join-client-user":
                return join(params);
            case "POST /user/login-client-user":
                return login(params);
            default:
                return null;
        }
    }

    private JSONObject notificationPage(JSONObject app, Map<String, String> params) throws JSONException {
        int pageNo = Integer.parseInt(params.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        JSONArray all = app.optJSONArray("notifications");
        JSONArray page = new JSONArray();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; all != null && i < all.length() && i < from + pageSize; i++) {
            page.put(all.get(i));
        }
        return new JSONObject().put("data", page);
    }

    private String join(Map<String, String> params) throws JSONException {
        JSONObject app = apps.optJSONObject(appId(params));
        if (app == null) {
            return NO_APP;
        }
        if (!app.has("users")) {
            app.put("users", new JSONArray());
        }
        JSONArray users = app.getJSONArray("users");
        String userId = params.get("user_string_id");
        if (findUser(users, userId) != null) {
            return error("EXIST_USER_ID");
        }
        long highest = 0;
        for (int i = 0; i < users.length(); i++) {
            highest = Math.max(highest, users.getJSONObject(i).optLong("userDbId"));
        }
        JSONObject user = new JSONObject();
        user.put("userDbId", highest + 1);
        user.put("userStringId", userId);
        user.put("userName", params.get("user_name"));
        user.put("password", params.get("password"));
        users.put(user);
        return success();
    }

    private String login(Map<String, String> params) throws JSONException {
        JSONObject app = apps.optJSONObject(appId(params));
        JSONObject user = app == null ? null : findUser(app.optJSONArray("users"), params.get("user_string_id"));
        if (user == null || !user.optString("password").equals(params.get("password"))) {
            return error("LOGIN_FAIL");
        }
        JSONObject info = new JSONObject();
        info.put("userDbId", user.get("userDbId"));
        info.put("userStringId", user.getString("userStringId"));
        info.put("userName", user.opt("userName"));
        return new JSONObject().put("success", true).put("user_info", info).toString();
    }

    private static JSONObject findUser(JSONArray users, String userId) throws JSONException {
        for (int i = 0; users != null && userId != null && i < users.length(); i++) {
            if (userId.equals(users.getJSONObject(i).optString("userStringId"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static String appId(Map<String, String> params) {
        return String.valueOf(params.containsKey("app_id") ? params.get("app_id") : params.get("appId"));
    }

    private static String key(String uuid) {
        return uuid != null ? uuid : "";
    }

    private static String success() {
        return "{\"success\":true}";
    }

    private static String error(String code) {
        return "{\"success\":false,\"errorCode\":\"" + code + "\"}";
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        ApiServerStub stub = start(new File(args[0]));
        System.out.println(stub.baseUrl());
    }
}
