/*
 * Stand-in for the okhttp3 copy that the lock SDK bundles under its own package name: only the
 * members the project calls, each handing on to com.squareup.okhttp3:okhttp.
 */
package com.example.administrator.bluetest.fvblue.http.okhttp3;

public class OkHttpClient {
    private final okhttp3.OkHttpClient client;

    private OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public Builder cache(Cache cache) {
            builder.cache(cache.cache);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
