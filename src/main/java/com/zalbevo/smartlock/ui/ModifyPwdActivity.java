/*
 * Reads the old and new passwords from two PasswordToggleEditText fields and checks that each is
 * filled, the old one first. It then sends both, with the stored user name and access token, to
 * RemoteWebApi.changePwd. A non-cancelable WaitDialog stays up while the request runs. Success
 * closes the screen, and failure keeps it open so the user can try again.
 */
package com.zalbevo.smartlock.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.ui.widgets.PasswordToggleEditText;
import com.zalbevo.smartlock.ui.widgets.WaitDialog;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 修改密码 of the signed-in account: its old and a new password.
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private PasswordToggleEditText mOldPassword;
    private PasswordToggleEditText mNewPassword;
    private WaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        ((TextView) findViewById(R.id.title)).setText("修改密码");
        mOldPassword = (PasswordToggleEditText) findViewById(R.id.old_password);
        mNewPassword = (PasswordToggleEditText) findViewById(R.id.new_password);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        mDialog = new WaitDialog(this);
        // Back cannot dismiss this dialog while a request is running; only the two response
        // handlers close it.
        mDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.commit:
                String oldPassword = mOldPassword.getText().toString();
                String newPassword = mNewPassword.getText().toString();
                // The old password is checked first, so with both fields empty only the
                // old-password prompt appears.
                if (StringUtils.isEmpty(oldPassword)) {
                    ToastUtil.show(this, "请输入原密码", Toast.LENGTH_SHORT);
                } else if (StringUtils.isEmpty(newPassword)) {
                    ToastUtil.show(this, "请输入新密码", Toast.LENGTH_SHORT);
                } else {
                    SharedPreferences pref = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    // The user name and token are read from "userinfo" at submit time, and a
                    // missing value is sent as an empty string.
                    RemoteWebApi.changePwd(this, pref.getString("username", ""), oldPassword, newPassword,
                            pref.getString("accessToken", ""), mChangeHandler);
                    mDialog.setMessage("正在提交");
                    mDialog.show();
                }
                break;
        }
    }

    private final AsyncHttpResponseHandler mChangeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The dialog is dismissed first in both handlers, so it never stays up after the
            // request ends.
            mDialog.dismiss();
            ToastUtil.show(ModifyPwdActivity.this, "修改成功", Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mDialog.dismiss();
            // Only the status code is logged; the body and the error are discarded, and the user
            // sees a generic message.
            mLogger.d("change password fail code=" + statusCode);
            ToastUtil.show(ModifyPwdActivity.this, "修改失败", Toast.LENGTH_SHORT);
        }
    };
}
