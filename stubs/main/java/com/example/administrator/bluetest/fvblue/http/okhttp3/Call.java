/*
 * Stand-in for the okhttp3 copy that the lock SDK bundles under its own package name: only the
 * members the project calls, each handing on to com.squareup.okhttp3:okhttp.
 */
package com.example.administrator.bluetest.fvblue.http.okhttp3;

import java.io.IOException;

public class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    /**
     * Sends the request on okhttp's threads; the callback runs there too.
     */
    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                try {
                    callback.onResponse(Call.this, new Response(response));
                } finally {
                    response.close();
                }
            }
        });
    }
}
