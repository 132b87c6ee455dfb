/*
 * Stand-in for the okhttp3 copy that the lock SDK bundles under its own package name: only the
 * members the project calls, each handing on to com.squareup.okhttp3:okhttp.
 */
package com.example.administrator.bluetest.fvblue.http.okhttp3;

public class MediaType {
    final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    public static MediaType parse(String string) {
        return new MediaType(okhttp3.MediaType.parse(string));
    }
}
