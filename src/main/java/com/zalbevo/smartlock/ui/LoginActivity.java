/*
 * Signs the user in: if the "userinfo" SharedPreferences already hold a non-empty accessToken it
 * goes straight to MainActivity, otherwise it shows an account/password form prefilled from those
 * preferences. A login tap checks the input and starts three asynchronous requests in a chain. The
 * first login yields a token and a tenant code, the user-info request saves the profile fields,
 * and a second login with the server-side username and the same password replaces the token before
 * MainActivity opens. The launching Intent's data Uri is kept in mData, refreshed by onNewIntent,
 * and passed on to MainActivity.
 */
package com.zalbevo.smartlock.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseInputViewActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.UserBean;
import com.zalbevo.smartlock.ui.widgets.WaitDialog;
import com.zalbevo.smartlock.utils.NetUtils;
import com.zalbevo.smartlock.utils.StatusBarUtils;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseInputViewActivity implements View.OnClickListener {
	private EditText mNumberEtx;
	private EditText mPasswordEtx;
	private Button mRegister;
	private Button mForgot;
	private Button mLogin;
	private Button mWechatLogin;
	/**
	 * Opened in onCreate on both paths, while mEditor is created only on the form path; every
	 * response handler writes through mEditor.
	 */
	private SharedPreferences mPre;
	private SharedPreferences.Editor mEditor;
	private WaitDialog mDialog;
	/**
	 * Taken from the launching Intent, replaced by onNewIntent, and forwarded only once the second
	 * login succeeds.
	 */
	private Uri mData;
	/**
	 * Captured when login is tapped, so the later handlers reuse exactly the values that were sent
	 * even if the fields are edited meanwhile.
	 */
	private String mAccount;
	private String mPassword;
	/**
	 * Matched in onRequestPermissionsResult to recognise the storage permission request made in
	 * onCreate.
	 */
	private final int REQUEST_PERMISSION_CODE_CACHE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPre = getSharedPreferences("userinfo", MODE_PRIVATE);
		String accessToken = mPre.getString("accessToken", "");
		// On this path setContentView and initViews never run, so the view fields stay null and
		// the activity finishes at once.
		if (!TextUtils.isEmpty(accessToken)) {
			goToMainActivity(getIntent().getData());
		} else {
			setContentView(R.layout.content_login);
			mLogger.d("loginActivity onCreate");
			// translucent status bar
			StatusBarUtils.setWindowStatusBarColor(this, android.R.color.transparent);
			initViews();
			mEditor = mPre.edit();
			mNumberEtx.setText(mPre.getString("mobile", ""));
			mPasswordEtx.setText(mPre.getString("password", ""));
			mDialog = new WaitDialog(this);
			mDialog.setCancelable(false);

			mData = getIntent().getData();

			// The storage permission request is made only when the form is shown; it asks for
			// write and read access together.
			if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE_CACHE);
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSION_CODE_CACHE:
				// Only grantResults[0], the write permission listed first, is checked; an empty
				// result array shows nothing.
				if (grantResults.length > 0 && grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
					ToastUtil.show(LoginActivity.this, getResources().getString(R.string.deny_to_cache), Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
		}
	}

	private void goToMainActivity(Uri data) {
		Intent intent = new Intent(this, MainActivity.class);
		if (data != null) {//already have data, we need keep it to next interface.
			intent.setData(data);
		}
		startActivity(intent);
		// Finishing here removes the login screen, so Back from MainActivity does not return to
		// it.
		finish();
	}

	private void initViews() {
		mNumberEtx = (EditText) findViewById(R.id.number);
		mPasswordEtx = (EditText) findViewById(R.id.password);
		mPasswordEtx.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mRegister = (Button) findViewById(R.id.register);
		mForgot = (Button) findViewById(R.id.forgot);
		mLogin = (Button) findViewById(R.id.login);
		mWechatLogin = (Button) findViewById(R.id.wechat_login);

		mRegister.setOnClickListener(this);
		mForgot.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mWechatLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register:
				Intent resiger = new Intent(this, RegisterActivity.class);
				startActivityForResult(resiger, 0);//open with request code 0
				break;
			case R.id.forgot:
				Intent forgotPassword = new Intent(this, ForgotPasswordActivity.class);
				startActivity(forgotPassword);
				break;
			case R.id.login:
				handleLogin();
				break;
			case R.id.wechat_login:
				ToastUtil.show(this, "暂时无法使用微信登陆", Toast.LENGTH_SHORT);
				// TODO: need to wechat login
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//take result from register activity
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode: only result 21843 carries the account and
		// password extras, which are copied into the form so the user can log in directly.
		switch (resultCode) {
			case 21843:
				mPasswordEtx.setText(data.getStringExtra("password"));
				mNumberEtx.setText(data.getStringExtra("account"));
				break;
			default:
				break;
		}
	}


	/**
	 * Checks in the order network, account, password and returns false at the first failure, after
	 * showing a toast and focusing the empty field.
	 */
	private boolean prepareForLogin() {// are network, account and password ok?
		boolean result = false;
		if (!NetUtils.isConnected(this)) {
			ToastUtil.show(this, "无网络", Toast.LENGTH_SHORT);
			return result;
		}
		String uName = mNumberEtx.getText().toString();
		if (StringUtils.isEmpty(uName)) {
			ToastUtil.show(this, "请输入账号", Toast.LENGTH_SHORT);
			mNumberEtx.requestFocus();
			return result;
		}
		String pwd = mPasswordEtx.getText().toString();
		if (StringUtils.isEmpty(pwd)) {
			ToastUtil.show(this, "请输入密码", Toast.LENGTH_SHORT);
			mPasswordEtx.requestFocus();
			return result;
		}
		result = true;
		return result;
	}

	private void handleLogin() {
		if (prepareForLogin()) {
			mAccount = mNumberEtx.getText().toString();
			mPassword = mPasswordEtx.getText().toString();
			RemoteWebApi.login(mAccount, mPassword, mLoginHandler);
			mDialog.setMessage("正在登陆...");
			// The dialog was made non-cancelable in onCreate, so only the handlers below dismiss
			// it.
			mDialog.show();
		}
	}

	private final AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody) {
			mLogger.d("login success code=" + statusCode);
			if (statusCode == 200) {
				try {
					String result = StringUtils.byte2String(responseBody);
					Log.e("e", "login result received");
					JSONObject object = new JSONObject(result);
					String accessToken = object.getString("access_token");


					String scope = object.getString("scope");

					int leng = scope.split(" ").length;

					// For a scope of "abc:read abc:write" the first space-separated item is
					// "abc:read", and the part before the first ':' gives tenant "abc"; a scope
					// without ':' yields its whole first item.
					String tenant = scope.split(" ")[0].split(":", 2)[0];//tenant code is the part before ':' of the first scope

					mEditor.putString("tenantcode", tenant);

					mEditor.putString("accessToken", accessToken);
					mEditor.commit();
					mLogger.d("tenantCode=" + tenant);
					// The token is committed first, and the user-info request is sent with that
					// same token.
					RemoteWebApi.getUserInfo(mAccount, accessToken, mGetUserInfoHandler);
				} catch (JSONException e) {
					e.printStackTrace();
					mDialog.cancel();
					ToastUtil.show(LoginActivity.this, "请重试", Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			mLogger.d("login fail code=" + statusCode);
			mDialog.cancel();
			// The dialog is closed for every failure; 405 ends silently, 500, 404 and 0 each show
			// their own message, and any other code shows nothing.
			if (statusCode == 405) {
				return;
			}
			if (statusCode == 500) {
				mLogger.d("login fail code=" + statusCode);
				ToastUtil.show(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT);
				return;
			}
			if (statusCode == 404) {
				ToastUtil.show(LoginActivity.this, "账号不存在", Toast.LENGTH_SHORT);
				return;
			}
			if (statusCode == 0) {
				ToastUtil.show(LoginActivity.this, "请重试", Toast.LENGTH_SHORT);
				return;
			}


		}
	};

	private final AsyncHttpResponseHandler mGetUserInfoHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody) {
			if (statusCode == 200) {
				String result = StringUtils.byte2String(responseBody);
				Gson gson = new Gson();
				// Gson maps the JSON body onto UserBean, whose getters supply the profile values
				// saved below.
				UserBean userBean = gson.fromJson(result, UserBean.class);
				mLogger.d("get user info from internet info name=" + userBean.getUserName());
				mEditor.putString("username", userBean.getUserName());
				//save moblie
				mEditor.putString("moblie", userBean.getMobile());
				mLogger.d("moblie=" + userBean.getMobile());
				mEditor.putString("fullname", userBean.getName());
				mEditor.putString("IDcardno", userBean.getCertificateCardNo());
				mEditor.commit();
				// Logs in again with the username returned by the server and the stored password;
				// the token from this response overwrites the one saved by the first login.
				RemoteWebApi.login(userBean.getUserName(), mPassword, mLoginHandler2);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			mDialog.cancel();
			ToastUtil.show(LoginActivity.this, "请重试", Toast.LENGTH_SHORT);
		}
	};

	private final AsyncHttpResponseHandler mLoginHandler2 = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody) {
			mDialog.cancel();
			if (statusCode == 200) {
				String result = "";
				try {
					result = StringUtils.byte2String(responseBody);
					JSONObject object = new JSONObject(result);
					String accessToken = object.getString("access_token");
					mLogger.d("login success");
					mEditor.putString("accessToken", accessToken);
					mEditor.commit();
					// Uses mData rather than getIntent().getData(), so a Uri delivered through
					// onNewIntent while logging in is the one passed on.
					goToMainActivity(mData);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(LoginActivity.this, "请重试", Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			mDialog.cancel();
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only mData is updated; getIntent() still returns the original Intent.
		mData = intent.getData();
	}
}
