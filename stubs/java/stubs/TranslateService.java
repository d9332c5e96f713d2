/*
 * Stand-in for the Google Translate service that TranslateHelper calls, which is not reachable
 * here. An HTTPS server on 127.0.0.1:443 (stubs/hosts maps the service's host here; it serves
 * the backend stand-in's certificate, see Backend.tls) answering the v2 detect and
 * translate calls of the real client library: it detects a text's language from its script and
 * translates by marking the text with the two languages.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Starts one HTTPS context on loopback port 443 at most once, and quietly does nothing if the port
 * is already taken. For each call, handle merges the query-string and form-body parameters and
 * answers detect or translate requests with Gson-built JSON. detect is used for any text that
 * comes without a source.
 */
public class TranslateService {

    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        SSLContext ssl = Backend.tls();
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/language/translate/v2", TranslateService::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        addParams(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // The real service rejects calls without a valid API key, but no key parameter is checked
        // here.
        List<String> texts = params.getOrDefault("q", new ArrayList<>());
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        int status = 200;
        if (texts.isEmpty() || texts.contains("")) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "Text is required.");
            answer.add("error", error);
        } else if (exchange.getRequestURI().getPath().endsWith("/detect")) {
            JsonArray detections = new JsonArray();
            for (String text : texts) {
                JsonObject detection = new JsonObject();
                detection.addProperty("language", detect(text));
                // Both values are fixed here, whereas the real service reports its own confidence
                // for each detection.
                detection.addProperty("isReliable", false);
                detection.addProperty("confidence", 1.0);
                JsonArray forText = new JsonArray();
                forText.add(detection);
                detections.add(forText);
            }
            data.add("detections", detections);
            answer.add("data", data);
        } else {
            String target = params.get("target").get(0);
            JsonArray translations = new JsonArray();
            for (String text : texts) {
                String source = params.containsKey("source") ? params.get("source").get(0) : detect(text);
                JsonObject translation = new JsonObject();
                translation.addProperty("translatedText", "[" + source + "->" + target + "] " + text);
                translation.addProperty("detectedSourceLanguage", source);
                translations.add(translation);
            }
            data.add("translations", translations);
            answer.add("data", data);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The language of the text's first letter's script. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetter(text.charAt(i))) {
                continue;
            }
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            switch (script) {
                case CYRILLIC:
                    return "ru";
                case GREEK:
                    return "el";
                case ARABIC:
                    return "ar";
                case HEBREW:
                    return "he";
                case HAN:
                    return "zh";
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HANGUL:
                    return "ko";
                default:
                    return "en";
            }
        }
        return "und";
    }

    private static void addParams(Map<String, List<String>> params, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }
}
