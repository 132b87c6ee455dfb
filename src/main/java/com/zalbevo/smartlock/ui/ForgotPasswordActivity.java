/*
 * Resets a forgotten password in two server calls: the first sends a verification code to the
 * entered phone number, and the second submits the number, the code and the new password. Each
 * request shows a non-cancelable wait dialog that only its response handler dismisses. A
 * successful code request starts a 60-second countdown that disables the request button and shows
 * the remaining seconds, re-enabling the button when the count ends or the screen is destroyed.
 * The input fields are copied into mMobile, mVerifyCode and mPassword just before each request, so
 * those fields hold what the last click read.
 */
package com.zalbevo.smartlock.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.ui.widgets.PasswordToggleEditText;
import com.zalbevo.smartlock.ui.widgets.WaitDialog;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mVerificationCode;

    private PasswordToggleEditText mNewPasswordForReset;

    private Button mGetVerificationCode;

    /**
     * Throttles code requests; it is created once in onCreate with 60 s in total and 1 s ticks.
     */
    private Timer mTimer;

    private WaitDialog mDialog;

    private ImageView mBack;

    private TextView mTitle;

    private Button mCommit;

    /**
     * Set by isReady() and check(), and only meaningful after they return true.
     */
    private String mVerifyCode;

    private String mMobile;

    private String mPassword;

    private EditText mMobileForReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        mTimer =new Timer(60*1000, 1000);
        mDialog = new WaitDialog(this);
    }

    private void initViews() {
        this.mBack = (ImageView) findViewById(R.id.back);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mMobileForReset = (EditText) findViewById(R.id.mobile_for_reset);
        this.mNewPasswordForReset = (PasswordToggleEditText) findViewById(R.id.new_password_for_reset);
        this.mVerificationCode = (EditText) findViewById(R.id.verification_code);
        this.mGetVerificationCode = (Button) findViewById(R.id.get_verification_code);
        this.mCommit = (Button) findViewById(R.id.commit);
        this.mGetVerificationCode.setOnClickListener(this);
        this.mCommit.setOnClickListener(this);
        this.mBack.setOnClickListener(this);
        this.mTitle.setText("修改密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification_code:
                // mMobile is stored here too, but the commit path re-reads the field in check(),
                // so an edited number is what gets submitted.
                mMobile = mMobileForReset.getText().toString();
                if (mMobile.equals("")) {
                    ToastUtil.show(this, "请输入手机号码", Toast.LENGTH_SHORT);
                    return;
                } else {
                    // The dialog is shown after the asynchronous request is queued, and its
                    // handler's success and failure callbacks both dismiss it.
                    RemoteWebApi.resetPwd(mMobile, this.mVerifyHandler);
                    this.mDialog.setMessage("正在发送");
                    this.mDialog.setCancelable(false);
                    this.mDialog.show();
                }
                break;
            case R.id.commit:
                // Validation runs in the order code, new password, phone number; the first empty
                // field gets a toast and blocks the request.
                if (this.isReady()) {
                    RemoteWebApi.changePwd(this,mMobile,mVerifyCode,mPassword, this.mCommitHandler);
                    this.mDialog.setCancelable(false);
                    this.mDialog.setMessage("正在提交");
                    this.mDialog.show();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    private boolean isReady() {
         boolean flag = false;
        mVerifyCode = this.mVerificationCode.getText().toString();
        if (mVerifyCode.equals("")) {
            ToastUtil.show(this, "请输入验证码", Toast.LENGTH_SHORT);
        } else {
            flag = this.check();
        }
        return flag;
    }

    private boolean check() {
        boolean flag = false;
        mPassword = this.mNewPasswordForReset.getText().toString();
        if(mPassword.equals("")){
            ToastUtil.show(this,"请输入新密码", Toast.LENGTH_SHORT);
        }else {
            // Re-reading here covers a user who typed the number but never requested a code on
            // this screen, and it replaces any value captured when the code was requested.
            this.mMobile = mMobileForReset.getText().toString();
            if(mMobile.equals("")){
                ToastUtil.show(this,"请输入手机号码", Toast.LENGTH_SHORT);
            }else{
                flag = true;
            }
        }
        return  flag;
    }

    private AsyncHttpResponseHandler mVerifyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            ToastUtil.show(ForgotPasswordActivity.this, "发送成功", Toast.LENGTH_SHORT);
            // The button stays disabled until Timer.onFinish runs.
            mTimer.start();
            mGetVerificationCode.setEnabled(false);
            mDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // Status 400 produces a toast asking the user to retry in ten minutes; any other
            // failure status shows a generic send-failure message.
            if(statusCode == 400){
                ToastUtil.show(ForgotPasswordActivity.this,"请十分钟后再试",Toast.LENGTH_SHORT);
            }else{
                ToastUtil.show(ForgotPasswordActivity.this, "发送失败", Toast.LENGTH_SHORT);
            }
            mDialog.dismiss();
        }
    };

    private  AsyncHttpResponseHandler mCommitHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            ToastUtil.show(ForgotPasswordActivity.this,"提交成功", Toast.LENGTH_SHORT);
            mDialog.dismiss();
            // The screen finishes only on success; on failure the inputs stay so the user can
            // correct them and resubmit.
            finish();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            ToastUtil.show(ForgotPasswordActivity.this,"提交失败",Toast.LENGTH_SHORT);
            mLogger.d("onFailure code="+i );
            mDialog.dismiss();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled, so onTick no longer runs; onFinish() restores the button.
        mTimer.cancel();
        mTimer.onFinish();
    }


    class Timer extends CountDownTimer{

        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, so 59400 ms left shows 59 seconds.
            mGetVerificationCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            mLogger.d("onTick");
        }

        @Override
        public void onFinish() {
            // Also called directly from onDestroy after cancel, so it must not depend on the
            // countdown having ended.
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setText("获取验证码");
        }
    }
}
