/*
 * Runs local HTTP and HTTPS endpoints that check the app key and a SHA-1 or DESede signature built
 * from the request against the key and secret last given to start. A mismatch gets a 403 with
 * returnCode -1; otherwise each endpoint answers from the request alone: a token hashed from key
 * and udid, a score from the tones Voice hears, a stored upload, or a link built from dataType and
 * id. start must run before any request, since the handlers read appKey and appSecret, and later
 * calls to start swap those without rebinding the ports.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's four servers (device activation, online wake-up check, wake-up audio
 * upload, audio links); not the real services. Started by tests and runs, never by the SDK. Each
 * endpoint checks what the client signs with the app key and secret the server was started with,
 * and answers from its input. Activation and the online check are HTTP on port 80 of 127.0.0.1;
 * the upload is HTTPS on port 8080 and the audio link service HTTPS on port 443, with the
 * certificate of the keystore named by -Dstub.keystore (password changeit).
 * The host names of the SDK reach 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file).
 */
public final class StubServer {
    public static final int HTTP_PORT = 80;
    public static final int UPLOAD_PORT = 8080;
    public static final int HTTPS_PORT = 443;

    /** Uploaded wake-up audio by wake-up word. */
    public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    /** The memo of the last device activation. */
    public static volatile String memo = "";

    private static String appKey;
    private static String appSecret;
    private static HttpServer http;

    private StubServer() {
    }

    /** Starts the servers once; later calls only change the key and secret they check. */
    public static synchronized void start(String key, String secret) throws Exception {
        appKey = key;
        appSecret = secret;
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/rest/v2/device/activate", StubServer::activate);
        http.createContext("/wakeup/m/v1/wakeup", StubServer::wakeUpCheck);
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https(ssl, UPLOAD_PORT, "/uc/m/v2/upload", StubServer::upload);
        https(ssl, HTTPS_PORT, "/unios-data-uslink/rest/v1/link/get_data_link", StubServer::audioLink);
    }

    private static void https(SSLContext ssl, int port, String path, HttpHandler handler) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(path, handler);
        https.start();
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("stand-in servers on 127.0.0.1:" + HTTP_PORT + ", :" + UPLOAD_PORT + " and :" + HTTPS_PORT);
    }

    /** Body {appKey, udid, memo, signature}: the token derived from app key and udid. */
    private static void activate(HttpExchange exchange) throws IOException {
        JsonObject body = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8), JsonObject.class);
        String key = field(body, "appKey");
        String udid = field(body, "udid");
        if (!appKey.equals(key) || !sha1(key + udid + field(body, "memo") + appSecret)
                .equals(field(body, "signature"))) {
            answer(exchange, 403, "{\"returnCode\":\"-1\"}");
            return;
        }
        memo = field(body, "memo");
        answer(exchange, 200, "{\"returnCode\":\"0\",\"token\":\"" + token(key, udid) + "\"}");
    }

    /** The device token of an app key and udid. */
    public static String token(String key, String udid) {
        return sha1("token" + key + udid);
    }

    private static String field(JsonObject body, String name) {
        return body.has(name) ? body.get(name).getAsString() : "";
    }

    /** Hears the posted audio; score 100 when the word of the header is heard. */
    private static void wakeUpCheck(HttpExchange exchange) throws IOException {
        List<String> params = new ArrayList<>();
        for (String name : new String[]{"appkey", "udid", "userid", "audiocodec", "wakeupword", "timestamp", "score"}) {
            params.add(header(exchange, name));
        }
        Collections.sort(params);
        if (!appKey.equals(header(exchange, "appkey"))
                || !sha1(String.join("", params)).equals(header(exchange, "signature"))) {
            answer(exchange, 403, "{\"returnCode\":\"-1\"}");
            return;
        }
        String word = URLDecoder.decode(header(exchange, "wakeupword"), StandardCharsets.UTF_8);
        List<String> heard = Voice.hear(exchange.getRequestBody().readAllBytes());
        boolean wakeUp = heard.contains(word);
        answer(exchange, 200, "{\"returnCode\":\"0\",\"ret\":{\"score\":\"" + (wakeUp ? 100 : 0)
                + "\",\"wakeUpWord\":\"" + String.join("", heard) + "\",\"wakeUp\":" + wakeUp + "}}");
    }

    /** Keeps the posted audio under the decoded wake-up word. */
    private static void upload(HttpExchange exchange) throws IOException {
        String word = URLDecoder.decode(header(exchange, "WakeupWord"), StandardCharsets.UTF_8);
        String sign = header(exchange, "K") + header(exchange, "UI") + word + header(exchange, "AC")
                + appSecret + header(exchange, "Score");
        if (!appKey.equals(header(exchange, "K")) || !sha1(sign).equals(header(exchange, "Signature"))) {
            answer(exchange, 403, "{\"returnCode\":\"-1\"}");
            return;
        }
        UPLOADS.put(word, exchange.getRequestBody().readAllBytes());
        answer(exchange, 200, "{\"returnCode\":\"0\"}");
    }

    /** Checks the DESede signature of the sorted parameters; answers the link of the id. */
    private static void audioLink(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String signature = params.remove("signature");
        params.remove("encryptMethod");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!appKey.equals(params.get("appKey")) || !desede(signed.toString()).equals(signature)) {
            answer(exchange, 403, "{\"returnCode\":\"-1\"}");
            return;
        }
        answer(exchange, 200, "{\"returnCode\":\"0\",\"link\":\"https://audio-link.example/audio/"
                + URLEncoder.encode(params.get("dataType"), StandardCharsets.UTF_8) + "/"
                + URLEncoder.encode(params.get("id"), StandardCharsets.UTF_8) + "\"}");
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String desede(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(appSecret.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
