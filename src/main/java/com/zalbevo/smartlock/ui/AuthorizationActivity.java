/*
 * Reads the chosen key from the "userinfo" preferences and closes at once if none is stored. On
 * commit it sends RemoteWebApi.postSecretCode a SecretCodeBean with the key's local directory, a
 * start time of now and an end time the given number of hours later. When the server returns a
 * code, the screen shows the code and a link, reveals the share button and binds
 * CheckShareKeyAvailbleService, which checks the code and calls back when it is claimed or
 * expired. The binding is released before each new code and in onDestroy.
 */
package com.zalbevo.smartlock.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.api.bean.SecretCodeBean;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.services.CheckShareKeyAvailbleService;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;

import java.util.Collections;
import java.util.List;

/**
 * 授权开锁: shares the current key for a number of uses and hours as a code, and watches the code
 * until it is received or expires.
 */
public class AuthorizationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms; this fits in int arithmetic and is then widened to long.
     */
    private static final long HOUR = 60 * 60 * 1000;
    public static final String SHARE_LINK = "zalbevo://smartlock/sharekey?refer=";

    private EditText mTimes;
    private EditText mHours;
    private TextView mShareCode;
    private Button mShare;
    private KeyBean mKey;
    private SharedPreferences mPref;
    private String mCode;
    private String mLink;
    /**
     * True only while a binding is live, so unbindService is never called on a connection that
     * isn't bound; that call would throw IllegalArgumentException.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its own CheckShareKeyBinder from onBind.
            CheckShareKeyAvailbleService.CheckShareKeyBinder binder = (CheckShareKeyAvailbleService.CheckShareKeyBinder) service;
            // The callback may arrive off the main thread, so the view changes below are posted
            // with runOnUiThread.
            binder.setCallBack(new CheckShareKeyAvailbleService.ServiceCallBack() {
                @Override
                public void onCallBack(int code) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The code argument is ignored: any callback means the share can no
                            // longer be used, so the share button is hidden.
                            ToastUtil.show(AuthorizationActivity.this, "分享码已被领取或已失效", Toast.LENGTH_LONG);
                            mShareCode.setText("分享码已被领取或已失效");
                            mShare.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // mCode is set in the success handler before bindService is called, so it already
            // holds the new code when the connection arrives.
            binder.startCheck(mCode);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        ((TextView) findViewById(R.id.title)).setText("授权开锁");
        mTimes = (EditText) findViewById(R.id.share_times);
        mHours = (EditText) findViewById(R.id.share_hours);
        mShareCode = (TextView) findViewById(R.id.share_code);
        mShare = (Button) findViewById(R.id.share);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        mShare.setOnClickListener(this);
        mPref = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Each account has its own key entry: "currentKey" followed by the stored user name, for
        // example "currentKeyuser1".
        String keyJson = mPref.getString("currentKey" + mPref.getString("username", ""), "");
        // An empty string means no key has been chosen, so Gson only parses text that is actually
        // present.
        mKey = TextUtils.isEmpty(keyJson) ? null : new Gson().fromJson(keyJson, KeyBean.class);
        if (mKey == null) {
            ToastUtil.show(this, "请先选择钥匙", Toast.LENGTH_SHORT);
            finish();
            // finish() does not stop onCreate, so this return keeps the label line below from
            // dereferencing a null mKey.
            return;
        }
        ((TextView) findViewById(R.id.key_tv)).setText(mKey.getVillageName() + mKey.getDeviceName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.commit:
                String times = mTimes.getText().toString();
                String hours = mHours.getText().toString();
                // Both fields must be filled in before a request is built.
                if (StringUtils.isEmpty(times) || StringUtils.isEmpty(hours)) {
                    ToastUtil.show(this, "请输入次数和有效时长", Toast.LENGTH_SHORT);
                    return;
                }
                // Both times are sent as decimal milliseconds. With hours "2", end = start + 2 ×
                // 3,600,000 = start + 7,200,000.
                long start = System.currentTimeMillis();
                SecretCodeBean code = new SecretCodeBean(mKey.getLocalDirectory(), String.valueOf(start),
                        String.valueOf(start + Long.parseLong(hours) * HOUR), Integer.parseInt(times));
                // The tenant code and access token come from the preferences, with missing values
                // sent as empty strings; the single code is wrapped in a one-element list.
                RemoteWebApi.postSecretCode(this, mPref.getString("tenantcode", ""), Collections.singletonList(code),
                        mPref.getString("accessToken", ""), mSecretCodeHandler);
                break;
            case R.id.share:
                // Shares plain text that contains mLink. The button only becomes visible once
                // mLink has been set by a successful response.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "给你分享了一把钥匙：" + mLink);
                startActivity(Intent.createChooser(send, "分享钥匙"));
                break;
        }
    }

    private final AsyncHttpResponseHandler mSecretCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is read as a JSON array of SecretCodeBean, and only the first element's
            // code is used.
            List<SecretCodeBean> codes = new Gson().fromJson(StringUtils.byte2String(responseBody),
                    new TypeToken<List<SecretCodeBean>>() {
                    }.getType());
            // On a null result, an empty list or a blank code, the screen only shows a toast; any
            // earlier code stays on screen and is still being watched.
            if (codes == null || codes.isEmpty() || TextUtils.isEmpty(codes.get(0).getSecretCode())) {
                ToastUtil.show(AuthorizationActivity.this, "生成分享码失败", Toast.LENGTH_SHORT);
                return;
            }
            mCode = codes.get(0).getSecretCode();
            mLink = SHARE_LINK + mCode;
            mShareCode.setText("分享码：" + mCode + "\n" + mLink);
            mShare.setVisibility(View.VISIBLE);
            // Unbinding first drops the watcher for the old code, so that only the new code is
            // checked after rebinding.
            if (mBound) {
                unbindService(mConnection);
            }
            // bindService returns false when the service cannot be bound; mBound then stays false
            // and onDestroy skips the unbind.
            mBound = bindService(new Intent(AuthorizationActivity.this, CheckShareKeyAvailbleService.class), mConnection, BIND_AUTO_CREATE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only a toast is shown; the code, the link and any binding stay as they were.
            ToastUtil.show(AuthorizationActivity.this, "生成分享码失败", Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate finished early because no key was stored, nothing was bound and this check
        // skips the unbind.
        if (mBound) {
            unbindService(mConnection);
        }
    }
}
