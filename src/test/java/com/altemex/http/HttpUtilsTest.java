/*
 * Runs HttpUtils against a local JDK HttpServer with four routes. It checks parsing into the
 * callback's type, the callback thread, the error paths and cancellation by tag. Callbacks store
 * answers by name in a concurrent map from whichever thread they run on, and await waits up to
 * 5000 for a name to appear.
 */
package com.altemex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.altemex.audio.AudioResult;
import com.altemex.sdk.SdkTestSupport;
import com.altemex.upload.UploadWakeUpWordResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String url;

    /**
     * Written from OkHttp or main-looper threads and read by the test thread. An error is stored
     * as a string prefixed error:, a success as the parsed object.
     */
    private final Map<String, Object> answers = new ConcurrentHashMap<>();
    /**
     * volatile so the test thread sees the value written on the callback thread.
     */
    private volatile boolean onMainThread;

    /** A callback of the type an app names, recording its answer under name. */
    private ResponseCallBack<AudioResult> linkCallBack(String name) {
        // An anonymous class, so its generic interface names AudioResult and HttpUtils can parse
        // into it.
        return new ResponseCallBack<AudioResult>() {
            @Override
            public void onResponse(AudioResult result) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                answers.put(name, result);
            }

            @Override
            public void onError(String errorInfo) {
                answers.put(name, "error:" + errorInfo);
            }
        };
    }

    private Object await(String name) throws InterruptedException {
        SdkTestSupport.await(() -> answers.containsKey(name), 5000);
        // answers.get gives null if nothing was stored under the name.
        return answers.get(name);
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /link echoes the X-Id header as the link, /echo returns the request body as the
        // returnCode, /fail answers 500, and /slow answers after 3 s.
        server.createContext("/link", exchange -> answer(exchange, 200,
                "{\"returnCode\":\"0\",\"link\":\"" + exchange.getRequestHeaders().getFirst("X-Id") + "\"}"));
        server.createContext("/echo", exchange -> answer(exchange, 200, "{\"returnCode\":\""
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\"}"));
        server.createContext("/fail", exchange -> answer(exchange, 500, "{}"));
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            answer(exchange, 200, "{}");
        });
        // A thread pool keeps the slow handler from holding up the other routes during the cancel
        // test.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length is sent up front so the client knows where the JSON ends.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void jsonAnswerBecomesTheCallbackType() throws Exception {
        HttpUtils.get("t", url + "/link", Collections.singletonMap("X-Id", "id-7"), true, linkCallBack("get"));
        // The header reaches the server and comes back through the parsed AudioResult; with true,
        // the callback ran on the main looper.
        assertEquals("id-7", ((AudioResult) await("get")).getLink());
        assertTrue(onMainThread);

        HttpUtils.post("t", url + "/echo", null, HttpUtils.MEDIA_TYPE_STREAM, "body".getBytes(StandardCharsets.UTF_8),
                false, new ResponseCallBack<UploadWakeUpWordResponse>() {
                    @Override
                    public void onResponse(UploadWakeUpWordResponse result) {
                        answers.put("post", result);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        answers.put("post", errorInfo);
                    }
                });
        // The posted bytes return as the returnCode, so a second callback type,
        // UploadWakeUpWordResponse, is also resolved.
        assertEquals("body", ((UploadWakeUpWordResponse) await("post")).getReturnCode());
    }

    @Test
    public void failuresReachOnError() throws Exception {
        HttpUtils.get("t", url + "/fail", null, false, linkCallBack("refused"));
        // The error: prefix comes from linkCallBack, followed by the http-code message from
        // HttpUtils.
        assertTrue(String.valueOf(await("refused")).startsWith("error:http 500"));

        // With the server stopped, the connection fails and reaches onError through onFailure.
        server.stop(0);
        HttpUtils.get("t", url + "/link", null, false, linkCallBack("unreachable"));
        assertTrue(String.valueOf(await("unreachable")).startsWith("error:"));
    }

    @Test
    public void cancelEndsTheCallsOfItsTagOnly() throws Exception {
        HttpUtils.get("cancelled", url + "/slow", null, false, linkCallBack("cancelled"));
        HttpUtils.get("other", url + "/link", Collections.singletonMap("X-Id", "kept"), false, linkCallBack("other"));
        // The pause gives the slow call time to reach the server, so cancel finds it among the
        // running calls.
        Thread.sleep(300);
        HttpUtils.cancel("cancelled");
        // Without the cancel, this call would succeed after 3 s with {}, so an error shows that
        // cancel ended it.
        assertTrue(String.valueOf(await("cancelled")).startsWith("error:"));
        // The call with the other tag still completes with its echoed header.
        assertEquals("kept", ((AudioResult) await("other")).getLink());
    }
}
