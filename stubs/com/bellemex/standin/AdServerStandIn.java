/*
 * Stand-in for the ad server, an ad service that cannot be had here; it is not the SDK's own code.
 * A plain HTTP server on a free port of 127.0.0.1 that answers the SDK's requests: provisioning
 * (a session key made for this run), ad requests (the ad that ads.json holds for the sid), media
 * event notifications, and the media and calendar files its ads name. Every request it serves,
 * every ad it sends and every notification is written to System.out, one line each.
 */
package com.bellemex.standin;

import com.bellemex.internal.config.AdConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AdServerStandIn {
    private static final String RESOURCES = "/com/bellemex/standin/";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer server;
    private final String baseUrl;
    private final String sessionKey;
    private final String keyIndex;
    private final JsonObject ads;
    private final AtomicInteger reqCount = new AtomicInteger();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        sessionKey = key.toString();
        keyIndex = String.format("%08x", random.nextInt());
        ads = JsonParser.parseString(new String(readResource("ads.json"), StandardCharsets.UTF_8)
                .replace("${server}", baseUrl)).getAsJsonObject();
    }

    /**
     * Starts the stand-in on a free port of 127.0.0.1 and points the SDK at it by setting the
     * System property bellemex.server.url to its base URL.
     */
    public static AdServerStandIn start() throws IOException {
        AdServerStandIn standIn = new AdServerStandIn();
        standIn.server.start();
        System.setProperty(AdConfig.SERVER_URL_PROPERTY, standIn.baseUrl);
        standIn.log("listening at " + standIn.baseUrl);
        return standIn;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.equals("/map/provisioning")) {
                JsonObject sessionInfo = new JsonObject();
                sessionInfo.addProperty("key", sessionKey);
                sessionInfo.addProperty("keyIndex", keyIndex);
                JsonObject reply = new JsonObject();
                reply.addProperty("sdkEnabled", "true");
                reply.add("sessionInfo", sessionInfo);
                log("provisioned appId=" + query.get("appId") + " sdkEnabled=true keyIndex=" + keyIndex);
                send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/map/engine/sdk")) {
                send(exchange, 200, "application/json", gson.toJson(adFor(query.get("sid"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/map/engine/adnotification")) {
                log("notification operation=" + query.get("operation") + " adId=" + query.get("adId")
                        + " mediaName=" + query.get("mediaName")
                        + (query.containsKey("playTime") ? " playTime=" + query.get("playTime") : ""));
                send(exchange, 200, null, null);
            } else if (path.startsWith("/track/")) {
                send(exchange, 200, null, null);
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                byte[] media = readResource("media/" + path.substring("/media/".length()));
                send(exchange, media != null ? 200 : 404, media != null ? contentType(path) : null, media);
            } else {
                send(exchange, 404, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    /** The ad of the sid with status and a fresh reqId, its credential encrypted; else noAd. */
    private JsonObject adFor(String sid) {
        JsonElement ad = sid != null ? ads.get(sid) : null;
        JsonObject reply = new JsonObject();
        if (ad == null) {
            reply.addProperty("status", "noAd");
            log("no ad for sid=" + sid);
            return reply;
        }
        reply.addProperty("status", "ok");
        reply.addProperty("reqId", "req-" + reqCount.incrementAndGet());
        for (Map.Entry<String, JsonElement> entry : ad.getAsJsonObject().deepCopy().entrySet()) {
            reply.add(entry.getKey(), entry.getValue());
        }
        JsonObject credential = reply.getAsJsonObject("nuance_credential");
        if (credential != null) {
            credential.addProperty("ndevAppId", encrypt(credential.get("ndevAppId").getAsString()));
            credential.addProperty("ndevAppKey", encrypt(credential.get("ndevAppKey").getAsString()));
        }
        log("served ad " + reply.get("adId").getAsString() + " (" + reply.get("type").getAsString() + ") as "
                + reply.get("reqId").getAsString() + " for sid=" + sid);
        return reply;
    }

    /** DES/ECB/PKCS5Padding under the session key's UTF-8 bytes, hex-encoded: what DesCipher decrypts. */
    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8))));
            return HexFormat.of().withUpperCase().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String contentType(String path) {
        if (path.endsWith(".mp4")) {
            return "video/mp4";
        } else if (path.endsWith(".wav")) {
            return "audio/wav";
        } else if (path.endsWith(".ics")) {
            return "text/calendar";
        }
        return "application/octet-stream";
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = AdServerStandIn.class.getResourceAsStream(RESOURCES + name)) {
            return in != null ? in.readAllBytes() : null;
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void log(String line) {
        System.out.println("[ad server] " + line);
    }
}
