/*
 * Collects a user name, a password and a mobile number, requiring each in that order, and sends
 * them to RemoteWebApi.register while a non-cancelable WaitDialog is shown. On success it returns
 * RESULT_REGISTERED with the extras "account" and "password", so the launching screen can fill in
 * its login form. On failure it logs the status code and stays open.
 */
package com.zalbevo.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.ui.widgets.WaitDialog;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 注册: user name, password and mobile; on success the account and password go back to the login
 * screen with result 21843.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * must compare against this value to detect a registration.
     */
    public static final int RESULT_REGISTERED = 21843;

    private EditText mUserName;
    private EditText mPassword;
    private EditText mMobile;
    private WaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.title)).setText("注册");
        mUserName = (EditText) findViewById(R.id.user_name);
        mPassword = (EditText) findViewById(R.id.password);
        mMobile = (EditText) findViewById(R.id.mobile);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        mDialog = new WaitDialog(this);
        mDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.commit:
                String username = mUserName.getText().toString();
                String password = mPassword.getText().toString();
                String mobile = mMobile.getText().toString();
                // The fields are checked in order and only the first empty one is reported; for
                // example, an empty name with an empty mobile gives only the user-name prompt.
                if (StringUtils.isEmpty(username)) {
                    ToastUtil.show(this, "请输入用户名", Toast.LENGTH_SHORT);
                } else if (StringUtils.isEmpty(password)) {
                    ToastUtil.show(this, "请输入密码", Toast.LENGTH_SHORT);
                } else if (StringUtils.isEmpty(mobile)) {
                    ToastUtil.show(this, "请输入手机号码", Toast.LENGTH_SHORT);
                } else {
                    // The request is queued first and the dialog is shown right after; the result
                    // comes back later through mRegisterHandler.
                    RemoteWebApi.register(this, username, password, mobile, mRegisterHandler);
                    mDialog.setMessage("正在注册");
                    mDialog.show();
                }
                break;
        }
    }

    private final AsyncHttpResponseHandler mRegisterHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            mDialog.dismiss();
            ToastUtil.show(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
            Intent data = new Intent();
            // The extras are read from the fields when the response arrives, not from values
            // captured when the form was submitted.
            data.putExtra("account", mUserName.getText().toString());
            data.putExtra("password", mPassword.getText().toString());
            // setResult must come before finish() for the result to reach the caller's
            // onActivityResult.
            setResult(RESULT_REGISTERED, data);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mDialog.dismiss();
            // Only the status code is logged, and the fields keep their text so the user can
            // retry.
            mLogger.d("register fail code=" + statusCode);
            ToastUtil.show(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT);
        }
    };
}
