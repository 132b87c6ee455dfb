/*
 * Wraps one shared OkHttpClient: getRequest and postRequest build a request with an Authorization
 * header and pass it to send, which enqueues it and moves each outcome to the main-thread handler.
 * A call that fails gives code 0, a non-2xx answer gives its status code, and a 2xx answer gives
 * its body as text.
 */
package com.example.administrator.bluetest.fvblue.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * The SDK's requests. The callback runs on the main thread: onStart, then onResponse with the body
 * text and the request's data map, or onFailure with the HTTP code and data's "action", then
 * onFinish.
 */
public class HttpRequestUtil {
    private static HttpRequestUtil instance;
    private final OkHttpClient client = new OkHttpClient.Builder().build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpRequestUtil getInstance() {
        if (instance == null) {
            instance = new HttpRequestUtil();
        }
        return instance;
    }

    public void getRequest(Context context, String url, String accessToken, HttpRequestCallback<String> callback, Map<String, String> data) {
        // GET adds the Bearer prefix to the token, while POST sends authorization exactly as
        // given.
        Request request = new Request.Builder().get().url(url).addHeader("Authorization", "Bearer " + accessToken).build();
        send(request, callback, data);
    }

    public void postRequest(Context context, String url, RequestBody body, String authorization, HttpRequestCallback<String> callback, Map<String, String> data) {
        Request request = new Request.Builder().post(body).url(url).addHeader("Authorization", authorization).build();
        send(request, callback, data);
    }

    private void send(Request request, final HttpRequestCallback<String> callback, final Map<String, String> data) {
        // Runs on the caller's thread, before the request is queued.
        callback.onStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, 0);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closed unread, because a failure needs no body.
                    response.close();
                    fail(call, response.code());
                    return;
                }
                // Read on OkHttp's thread, since string() reads from the network; only the text
                // crosses to the main thread.
                final String body = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body, data);
                        callback.onFinish();
                    }
                });
            }

            private void fail(final Call call, final int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // data must not be null here, because its "action" entry names the
                        // failure.
                        callback.onFailure(call, new HttpException(code, data.get("action")));
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
