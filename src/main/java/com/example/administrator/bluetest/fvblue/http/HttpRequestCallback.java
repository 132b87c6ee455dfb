package com.example.administrator.bluetest.fvblue.http;

import okhttp3.Call;

import java.util.Map;

public interface HttpRequestCallback<T> {
    void onStart();

    void onFinish();

    /**
     * @param data the map the request was made with
     */
    void onResponse(T response, Map<String, String> data);

    /**
     * e carries the HTTP code, or 0 without an answer. onFinish follows either this or onResponse.
     */
    void onFailure(Call call, HttpException e);
}
