/*
 * Sends every API request through one static AsyncHttpClient, so a header or timeout set here
 * holds for every later request in the process. The relative get, post and put methods resolve
 * their URL with RemoteWebApi.getAbsoluteApiUrl and then call the matching Direct method, which
 * passes the call straight to the client. Results come back only through the
 * AsyncHttpResponseHandler the caller passes in.
 */
package com.zalbevo.smartlock.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * The one HTTP client of RemoteWebApi. The plain methods take the partial URLs RemoteWebApi builds
 * (":9700/api/...") and make them absolute; the Direct ones take absolute URLs.
 */
public class ApiHttpClient {

    /**
     * One client for the whole process: its headers and timeouts are shared state, seen by every
     * caller of this class.
     */
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public static void addAuthorization(String value) {
        // Takes effect for requests made after this call; requests already sent keep the headers
        // they had.
        CLIENT.addHeader("Authorization", value);
    }

    public static void setTimeOut(int connectTimeout, int responseTimeout) {
        // AsyncHttpClient reads both values as milliseconds, and they apply to requests made after
        // the change.
        CLIENT.setConnectTimeout(connectTimeout);
        CLIENT.setResponseTimeout(responseTimeout);
    }

    public static void get(String partUrl, AsyncHttpResponseHandler handler) {
        // The relative and absolute forms differ only in how the URL is resolved; the request
        // itself always goes through the Direct method.
        getDirect(RemoteWebApi.getAbsoluteApiUrl(partUrl), handler);
    }

    public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        getDirect(RemoteWebApi.getAbsoluteApiUrl(partUrl), params, handler);
    }

    public static void post(Context context, String partUrl, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        postDirect(context, RemoteWebApi.getAbsoluteApiUrl(partUrl), entity, contentType, handler);
    }

    public static void put(Context context, String partUrl, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        putDirect(context, RemoteWebApi.getAbsoluteApiUrl(partUrl), entity, contentType, handler);
    }

    public static void getDirect(String url, AsyncHttpResponseHandler handler) {
        CLIENT.get(url, handler);
    }

    public static void getDirect(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        CLIENT.get(url, params, handler);
    }

    public static void postDirect(String url, AsyncHttpResponseHandler handler) {
        CLIENT.post(url, handler);
    }

    public static void postDirect(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        CLIENT.post(context, url, entity, contentType, handler);
    }

    public static void putDirect(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        CLIENT.put(context, url, entity, contentType, handler);
    }
}
