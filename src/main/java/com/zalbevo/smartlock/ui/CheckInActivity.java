/*
 * Sets up a WebView with JavaScript enabled and a JstoAndroid bridge registered under the name
 * "JstoAndroid". It then asks RemoteWebApi for the check-in page URL and loads the page when the
 * reply arrives. If the request fails, a toast is shown and the WebView stays blank.
 */
package com.zalbevo.smartlock.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.utils.JstoAndroid;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 入住签到: the check-in page in a WebView, talking back through JstoAndroid.
 */
public class CheckInActivity extends BaseActivity {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        ((TextView) findViewById(R.id.title)).setText("入住签到");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links open inside this WebView and are not handed to an
        // external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge is registered before any page loads, so the check-in page's scripts can reach
        // it as soon as they run.
        mWebView.addJavascriptInterface(new JstoAndroid(this, this), "JstoAndroid");
        RemoteWebApi.getCheckInUrl(mCheckInUrlHandler);
    }

    private final AsyncHttpResponseHandler mCheckInUrlHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is a JSON string literal, so Gson removes the surrounding quotes and
            // unescapes it into the bare URL.
            String url = new Gson().fromJson(StringUtils.byte2String(responseBody), String.class);
            mLogger.d("check in url=" + url);
            mWebView.loadUrl(url);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Nothing is loaded, so the WebView stays empty and the user can only go back.
            ToastUtil.show(CheckInActivity.this, "获取签到页面失败", Toast.LENGTH_SHORT);
        }
    };
}
