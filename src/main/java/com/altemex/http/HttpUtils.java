/*
 * Sends GET and POST requests through one shared OkHttp client and hands the outcome to a
 * ResponseCallBack. Each request carries its caller's tag, so cancel can find it in the
 * dispatcher's lists. On an answer, the body is read and a non-2xx code becomes an error string.
 * Otherwise Gson parses the body into the class that resultClass reads from the callback's type
 * argument. The callback then runs either on the OkHttp thread or posted to the main looper.
 */
package com.altemex.http;

import android.os.Handler;
import android.os.Looper;

import com.altemex.json.JsonTool;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls on one OkHttp client. The JSON answer becomes the type argument of the
 * callback; a failed call, an HTTP error or an unreadable answer reaches onError.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Every call shares this client's connection pool and dispatcher; connect, read and write each
     * wait at most 10 s.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS).build();

    private HttpUtils() {
    }

    public static <T> void get(String tag, String url, Map<String, String> headers,
                               boolean callBackOnMainThread, ResponseCallBack<T> callBack) {
        // cancel matches this tag with equals.
        enqueue(newBuilder(tag, url, headers).get().build(), callBackOnMainThread, callBack);
    }

    public static <T> void post(String tag, String url, Map<String, String> headers, MediaType mediaType,
                                byte[] body, boolean callBackOnMainThread, ResponseCallBack<T> callBack) {
        // The bytes are sent as given, with the media type as the body's content type.
        enqueue(newBuilder(tag, url, headers).post(RequestBody.create(mediaType, body)).build(),
                callBackOnMainThread, callBack);
    }

    /**
     * Cancels the queued and running calls of this tag; each reaches onError.
     */
    public static void cancel(String tag) {
        // Both lists are scanned because a call stays queued until the dispatcher runs it, then
        // counts as running until it completes.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static Request.Builder newBuilder(String tag, String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private static <T> void enqueue(Request request, final boolean callBackOnMainThread,
                                    final ResponseCallBack<T> callBack) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SdkLogMgr.e(TAG, "onFailure:" + request.url() + "," + e);
                callBackError(callBackOnMainThread, callBack, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so an error answer's text goes into
                    // the message; a 500 with {} becomes http 500:{}.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        callBackError(callBackOnMainThread, callBack, "http " + response.code() + ":" + body);
                        return;
                    }
                    // A body that Gson cannot parse throws here and is routed to onError instead.
                    final T result = JsonTool.fromJson(body, resultClass(callBack));
                    run(callBackOnMainThread, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // When the callback runs inline, an exception thrown from onResponse is also
                    // caught here, so that callback then gets onError as well.
                    callBackError(callBackOnMainThread, callBack, String.valueOf(e));
                } finally {
                    // Closing in finally frees the response on every path, including the early
                    // return for HTTP errors.
                    response.close();
                }
            }
        });
    }

    private static void callBackError(boolean callBackOnMainThread, final ResponseCallBack<?> callBack,
                                      final String error) {
        run(callBackOnMainThread, new Runnable() {
            @Override
            public void run() {
                callBack.onError(error);
            }
        });
    }

    private static void run(boolean callBackOnMainThread, Runnable runnable) {
        if (callBackOnMainThread) {
            // A new Handler on the main looper posts the callback there; otherwise it runs on the
            // OkHttp thread that received the answer.
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The class named by the callback's type argument, as in new ResponseCallBack&lt;AudioResult&gt;().
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> resultClass(ResponseCallBack<T> callBack) {
        // Only the interfaces of the callback's own class are read. An anonymous new
        // ResponseCallBack<AudioResult>() resolves to AudioResult, while a lambda or a subclass of
        // such a class finds no type argument.
        for (Type type : callBack.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == ResponseCallBack.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type argument that is itself generic, such as List<AudioResult>, is a
                // ParameterizedType rather than a Class and is skipped.
                if (argument instanceof Class) {
                    return (Class<T>) argument;
                }
            }
        }
        // Without a usable type argument, Gson parses into Object and gives its generic maps,
        // lists or primitives.
        return (Class<T>) Object.class;
    }
}
