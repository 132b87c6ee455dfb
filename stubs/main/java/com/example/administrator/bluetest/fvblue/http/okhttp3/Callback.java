/*
 * Stand-in for the okhttp3 copy that the lock SDK bundles under its own package name: only the
 * members the project calls, each handing on to com.squareup.okhttp3:okhttp.
 */
package com.example.administrator.bluetest.fvblue.http.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
