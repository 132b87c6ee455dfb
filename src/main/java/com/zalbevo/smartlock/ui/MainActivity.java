/*
 * Main screen after login. Without a stored access token it forwards the launch URI to
 * LoginActivity and finishes. Otherwise it builds a four-page pager, starts a background version
 * check, registers two broadcast receivers, prepares Bluetooth and OffalSDK, and loads keys.
 * getKeys may first redeem a share code from the launch URI's "refer" parameter and then calls
 * getUserKeys; onNewIntent and ShareKeyReceiver also redeem codes, the latter through mHandler.
 * Redeemed keys live in the KeyDataSave list "sharekeylist"+account, server keys replace
 * "KeyBean"+username, and the selected key is kept in the "currentKey"+account preference. Each
 * change of selection is announced by an "action.community" broadcast.
 */
package com.zalbevo.smartlock.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.administrator.bluetest.fvblue.OffalSDK;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.OkHttpClientManger;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.beans.ShareKeyBean;
import com.zalbevo.smartlock.thread.CheckVersionThread;
import com.zalbevo.smartlock.ui.fragments.MallFragment;
import com.zalbevo.smartlock.ui.fragments.NewsFragment;
import com.zalbevo.smartlock.ui.fragments.PersonalCenterFragment;
import com.zalbevo.smartlock.ui.fragments.UnlockFragment;
import com.zalbevo.smartlock.ui.widgets.BottomIndicatorLayout;
import com.zalbevo.smartlock.ui.widgets.MCIViewPager;
import com.zalbevo.smartlock.utils.KeyDataSave;
import com.zalbevo.smartlock.utils.NetUtils;
import com.zalbevo.smartlock.utils.StatusBarUtils;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;
import com.zalbevo.smartlock.utils.VersionControl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MainActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Window in milliseconds (3000) within which a second back press leaves the screen; see
	 * onBackPressed.
	 */
	private final long EXIT_TIME_DELTA = 3 * 1000;
	/**
	 * Page shown first; with the order built in init, index 1 is UnlockFragment.
	 */
	private final int DEFAUT_TAB_ITEM = 1;
	/**
	 * Request code for ChooseKeyActivity, matched again in onActivityResult.
	 */
	private final int CODE_QUERY_LOCATION = 1;

	/**
	 * Message.what for share codes coming from ShareKeyReceiver; it differs from the 1 and 2 used
	 * by the version check.
	 */
	private final int MESSAGE_GET_SHARE_KEY = 0X124;

	// held only by apps signed as this one, so no other app can send to the receivers
	public static final String BROADCAST_PERMISSION = "com.zalbevo.smartlock.permission.BROADCAST";

	private ImageView mLocatePosition;
	private BottomIndicatorLayout mIndicatorLayout;
	private MCIViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Kept apart from mFragments so onBackPressed can reach the mall page's WebView.
	 */
	private Fragment mallFragment;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mLastTimeMillions;

	private SharedPreferences mSharePrefrences;
	private SharedPreferences.Editor mEditor;
	private KeyDataSave mDataSave;
	private BluetoothAdapter mBluetoothAdapter;

	private RefreshKeysReceiver mRefreshKeysReceiver;

	private ShareKeyReceiver mShareKeyReceiver;

	private String mAccount; // 用户账号
	private String mAccessToken;
	private List<KeyBean> mKeys;
	/**
	 * Reloaded from mDataSave for each redeemed code before it is changed and written back.
	 */
	private List<KeyBean> mShareKeys;
	private String mCommunityName;

	/**
	 * Becomes true at the end of each getKeyCase onSuccess, so the "updated keys" toast is skipped
	 * for the first load and shown for later refreshes.
	 */
	private boolean hasOnCreate = false;

	/**
	 * Set only on the logged-in path, so onDestroy does not unregister receivers when onCreate
	 * left early for LoginActivity.
	 */
	private boolean hasRegisterReceiver = false;

	// version control
	private int mLocalVersion;

	private AlertDialog mCheckVersionDialog;

	/**
	 * Created with the activity on the main thread, so messages posted from CheckVersionThread and
	 * from the receivers are handled on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Forced update: the dialog cannot be cancelled, and both buttons finish the
				// activity; "更新" first opens the update URL.
				case 1:

					final String url1 = msg.getData().getString("uri");
					mCheckVersionDialog = new AlertDialog.Builder(MainActivity.this).setTitle("版本更新").setMessage("当前版本已过旧，请更新最新版本")
						.setPositiveButton("更新", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							Uri uri = Uri.parse(url1);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							finish();
						}
					}).setCancelable(false).create();
					mCheckVersionDialog.show();
					break;
				// Optional update, shown only while the stored flag is true; choosing "否" stores
				// false, so later launches no longer ask.
				case 2:
					boolean shouldShowDialog = mSharePrefrences.getBoolean("shoud show update dialog", true);
					if (shouldShowDialog)
					{
						final String url2 = msg.getData().getString("uri");
						mCheckVersionDialog = new AlertDialog.Builder(MainActivity.this).setTitle("版本更新").setMessage("检测到新版本，是否更新？")
							.setPositiveButton("更新", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								Uri uri = Uri.parse(url2);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								finish();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								mEditor.putBoolean("shoud show update dialog", false);
								mEditor.commit();
								mCheckVersionDialog.dismiss();
							}
						}).create();
						mCheckVersionDialog.show();
					}
					break;
				case MESSAGE_GET_SHARE_KEY:
					// Passes no listener, so a code redeemed this way does not trigger a user-key
					// refresh.
					getShareKeyFromServer((String) msg.obj, mAccount, null);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLogger.d("onCreate");
		mSharePrefrences = getSharedPreferences("userinfo", BaseActivity.MODE_PRIVATE);
		String accessToken = mSharePrefrences.getString("accessToken", "");
		// No token means no login; the launch URI, which may carry a share code, is handed to
		// LoginActivity so it is not lost.
		if (StringUtils.isEmpty(accessToken))
		{
			Uri uri = getIntent().getData();
			mLogger.d("go loginActivity from mainActivity uri=" + uri);
			Intent login = new Intent(this, LoginActivity.class);
			login.setData(uri);
			startActivity(login);
			finish();
		}
		else
		{
			setContentView(R.layout.activity_main);
			StatusBarUtils.setWindowStatusBarColor(this, R.color.title_bar_color);
			// Must be set before startCheckVersion, because onForceUpdate compares against it from
			// the background thread.
			mLocalVersion = VersionControl.getVersionCode(this);
			startCheckVersion();
			init();
			initEvents();
			// These fields are all set before getKeys at the end of onCreate, which reads them.
			mDataSave = new KeyDataSave(this, "keys");
			mEditor = mSharePrefrences.edit();
			mAccount = mSharePrefrences.getString("username", "");
			mAccessToken = mSharePrefrences.getString("accessToken", "");
			mRefreshKeysReceiver = new RefreshKeysReceiver();
			IntentFilter filter = new IntentFilter("refresh keys");
			// Senders must hold BROADCAST_PERMISSION; a "refresh keys" broadcast makes
			// RefreshKeysReceiver refetch the user's keys.
			registerReceiver(mRefreshKeysReceiver, filter, BROADCAST_PERMISSION, null);

			mShareKeyReceiver = new ShareKeyReceiver();
			IntentFilter filter2 = new IntentFilter("action.sharekey");
			// "action.sharekey" carries a scanned share code in the "result" extra.
			registerReceiver(mShareKeyReceiver, filter2, BROADCAST_PERMISSION, null);
			hasRegisterReceiver = true;
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null)
			{
				if (!mBluetoothAdapter.isEnabled())
				{
					// Only asks to switch the adapter on; the SDK setup below runs right after,
					// without waiting for the adapter state to change.
					mBluetoothAdapter.enable();
				}
				//初始化sdk
				OffalSDK mBleSDK = OffalSDK.getInstance();
				// The SDK is initialised first, then given the stored token, the API URL and
				// tenant code "T0001", the same code getUserKeys uses.
				mBleSDK.init(this);
				mBleSDK.getOfflineKeyPackage();
				mBleSDK.setAccessTokenAndUrlAndTenantCode(mSharePrefrences.getString("accessToken", ""), RemoteWebApi.getAbsoluteApiUrl(":21664"), "T0001");
				mBleSDK.getLocation();
			}
			else
			{
				// 不支持蓝牙
				ToastUtil.show(this, getResources().getString(R.string.do_not_support_ble), Toast.LENGTH_SHORT);
			}
			// Runs whether or not Bluetooth is available; getKeys does nothing while offline.
			getKeys();
		}
	}

	private void startCheckVersion()
	{
		// The thread reports from its own thread, so the callbacks below only post messages to
		// mHandler.
		CheckVersionThread thread = new CheckVersionThread(VersionControl.getVersionName(this), VersionControl.getVersionCode(this));
		thread.set(new CheckVersionThread.CheckVersionListener()
		{
			@Override
			public void onSuccess()
			{

			}

			@Override
			public void onForceUpdate(String updateUrl, int versionCode)
			{
				// Forces an update only when the server code differs from the local one: local 12
				// with server 12 shows nothing, while server 13 sends message 1.
				if (mLocalVersion != versionCode)
				{
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("uri", updateUrl);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onAskForUpdate(String updateUrl)
			{
				// No version comparison here; every call posts message 2.
				Message message = new Message();
				message.what = 2;
				Bundle bundle = new Bundle();
				bundle.putString("uri", updateUrl);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}

			@Override
			public void onError()
			{

			}

			@Override
			public void onUpDate(String updateUrl, int versionCode)
			{

			}
		});
		new Thread(thread).start();
	}

	private void init()
	{
		mViewPager = (MCIViewPager) findViewById(R.id.view_pager);
		mLocatePosition = ((ImageView) findViewById(R.id.locate_position));
		mIndicatorLayout = (BottomIndicatorLayout) findViewById(R.id.indicator_layout);

		// The order of the adds sets the page indices: 0 news, 1 unlock, 2 mall, 3 personal.
		// DEFAUT_TAB_ITEM and the index 2 test in onBackPressed depend on it.
		Fragment newsFragment = new NewsFragment();
		Fragment unlockFragment = new UnlockFragment();
		mallFragment = new MallFragment();
		Fragment personalCenterFramgnet = new PersonalCenterFragment();

		mFragments.add(newsFragment);
		mFragments.add(unlockFragment);
		mFragments.add(mallFragment);
		mFragments.add(personalCenterFramgnet);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public Fragment getItem(int position)
			{
				return mFragments.get(position);
			}

			@Override
			public int getCount()
			{
				return mFragments.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(DEFAUT_TAB_ITEM);
		// Bound after the adapter and the current item are set, and given the same start index.
		mIndicatorLayout.setViewPager(mViewPager);
		mIndicatorLayout.setmCurrentIndex(DEFAUT_TAB_ITEM);
	}

	private void initEvents()
	{
		mLocatePosition.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The SDK was initialised only when an adapter was found, so it is destroyed under the
		// same test.
		if (mBluetoothAdapter != null)
		{
			OffalSDK.getInstance().destroy();
		}

		if (hasRegisterReceiver)
		{
			unregisterReceiver(mRefreshKeysReceiver);
			unregisterReceiver(mShareKeyReceiver);
		}
	}

	@Override
	public void onBackPressed()
	{
		// On the mall page, back steps through the WebView history when the fragment root's first
		// child is a WebView that can go back; otherwise the double-press exit applies.
		ViewGroup view = mallFragment == null ? null : (ViewGroup) mallFragment.getView();
		if (mViewPager.getCurrentItem() == 2 && view != null && view.getChildAt(0) instanceof WebView
				&& ((WebView) view.getChildAt(0)).canGoBack())
		{
			WebView webView = (WebView) view.getChildAt(0);
			webView.goBack();
		}
		else
		{
			// Example: a press at t=10000 shows the toast; the next at 12000 passes
			// 10000+3000>12000 and exits, while one at 14000 shows the toast again and resets the
			// time.
			if (mLastTimeMillions + EXIT_TIME_DELTA > System.currentTimeMillis())
			{
				super.onBackPressed();
				super.onBackPressed();
			}
			else
			{
				mLastTimeMillions = System.currentTimeMillis();
				ToastUtil.show(this, getResources().getString(R.string.click_to_exit), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.locate_position:
				boolean checkedIn = mSharePrefrences.getBoolean("ischeckedin", false);
				// The choice comes back in onActivityResult under CODE_QUERY_LOCATION.
				Intent intent = new Intent(this, ChooseKeyActivity.class);
				startActivityForResult(intent,CODE_QUERY_LOCATION);

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case CODE_QUERY_LOCATION:
				// Only this result code carries the chosen name in the "key" extra; other results
				// are ignored.
				if(resultCode == 21889){
					mCommunityName = data.getStringExtra("key");
					mLogger.d("get community name from location activity name="+mCommunityName);
					notifyCurrentKeyChanged(mCommunityName);
				}
				break;
		}
	}

	/**
	 * With a non-empty "refer" in the launch URI, the code is redeemed first and getUserKeys
	 * starts from the listener once that request returns, whether it succeeds or fails.
	 */
	public void getKeys()
	{
		mLogger.d("getKeys");
		if (NetUtils.isConnected(this))
		{
			Uri shareUri = getIntent().getData();
			if (shareUri != null)
			{
				String refer = shareUri.getQueryParameter("refer");
				if (!TextUtils.isEmpty(refer))
				{
					// Falls back to "undefined" when no username is stored.
					String account = mSharePrefrences.getString("username", "undefined");
					getShareKeyFromServer(refer, account, new OnShareKeyLoadedListener()
					{
						@Override
						public void onLoadFinished()
						{
							// 获取用户的钥匙
							getUserKeys();
						}
					});
					mLogger.d("refer=" + refer);
				}
				else
				{
					getUserKeys();
				}
			}
			else
			{
				// 获取用户的钥匙
				getUserKeys();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri shareUri = intent.getData();
		if (shareUri != null)
		{
			String refer = shareUri.getQueryParameter("refer");
			if (refer != null && !TextUtils.isEmpty(refer))
			{
				getShareKeyFromServer(refer, mAccount, null);
				mLogger.d("refer=" + refer);
			}
		}
	}

	interface OnShareKeyLoadedListener
	{
		void onLoadFinished();
	}

	/**
	 * GETs /api/sharekey/{refer}/{account} on an OkHttp background thread. The reply is a
	 * ShareKeyBean whose key field holds a KeyBean as a JSON string; every result is reported
	 * through showGetShareKeyMessage.
	 */
	private void getShareKeyFromServer(String refer, final String account, final OnShareKeyLoadedListener listener)
	{
		OkHttpClient okHttpClient = OkHttpClientManger.getOkHttpClient();
		Request request = new Request.Builder().get().url(RemoteWebApi.getAbsoluteApiUrl("/api/sharekey/" + refer + "/" + account)).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				mLogger.d("get share key fail");
				if (listener != null)
				{
					listener.onLoadFinished();
				}
				showGetShareKeyMessage(getResources().getString(R.string.get_share_key_fail));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				// The listener runs before parsing, so the caller's follow-up starts whatever the
				// outcome.
				if (listener != null)
				{
					listener.onLoadFinished();
				}
				String s = response.body().string();
				mLogger.d("get share key success response=" + s);
				Gson gson = new Gson();
				Type type = new TypeToken<ShareKeyBean>()
				{
				}.getType();
				ShareKeyBean shareKeyBean = gson.fromJson(s, type);
				if (shareKeyBean == null)
				{
					showGetShareKeyMessage(getResources().getString(R.string.get_share_key_fail));
				}
				else
				{

					String createTimeStr = shareKeyBean.getCreatedDate();
					String invildTimeStr = shareKeyBean.getExpireTime();
					// Both times are needed and are read as milliseconds to compare with
					// currentTimeMillis; only expiry is checked, so a code expiring 1000 ms ago
					// gives key_invalid whatever its creation time.
					if (!TextUtils.isEmpty(createTimeStr) && !TextUtils.isEmpty(invildTimeStr))
					{
						long startTime = Long.valueOf(createTimeStr);
						long endTime = Long.valueOf(invildTimeStr);
						long currentTime = System.currentTimeMillis();
						if (endTime < currentTime) // 分享码已经失效
						{
							showGetShareKeyMessage(getResources().getString(R.string.key_invalid));
						}
						else
						{
							if (shareKeyBean != null)
							{
								String shareKey = shareKeyBean.getKey();
								KeyBean shareKeyBean1 = gson.fromJson(shareKey, new TypeToken<KeyBean>()
								{
								}.getType());
								if (shareKeyBean1 != null)
								{
									List<KeyBean> keys = mDataSave.getDataList("KeyBean" + account);
									mShareKeys = mDataSave.getDataList("sharekeylist" + account);
									// Uses KeyBean equality. A key the user does not already own
									// replaces any earlier share copy and is stored marked as
									// shared, with the server's times and validity window.
									if (!keys.contains(shareKeyBean1))
									{
										if (mShareKeys.contains(shareKeyBean1))
										{
											mShareKeys.remove(shareKeyBean1);
										}
										shareKeyBean1.setShare(true);
										shareKeyBean1.setShareTimes(shareKeyBean.getTimes());
										shareKeyBean1.setStartTime(startTime);
										shareKeyBean1.setEndTime(endTime);
										String shareKeyBeanStr = gson.toJson(shareKeyBean1);
										// In both branches the redeemed key becomes the current
										// selection.
										mEditor.putString("currentKey" + mAccount, shareKeyBeanStr);
										mShareKeys.add(shareKeyBean1);
										mDataSave.setDataList("sharekeylist" + account, mShareKeys);
										showGetShareKeyMessage(getResources().getString(R.string.get_share_key_sucessfully));
									}
									else
									{
										mEditor.putString("currentKey" + mAccount, gson.toJson(shareKeyBean1));
										showGetShareKeyMessage(getResources().getString(R.string.key_already_exist));
									}
									// Display name is village name and device name joined with no
									// separator, stored as "keyname" and broadcast.
									mCommunityName = shareKeyBean1.getVillageName() + shareKeyBean1.getDeviceName();
									mEditor.putString("keyname" + mAccount, mCommunityName);
									// A single commit writes currentKey and keyname together.
									mEditor.commit();
									notifyCurrentKeyChanged(mCommunityName);
								}
							}
							else
							{
								showGetShareKeyMessage(getResources().getString(R.string.get_share_key_fail));
							}
						}
					}
					else
					{
						showGetShareKeyMessage(getResources().getString(R.string.key_invalid));
					}
				}
			}
		});
	}

	private void showGetShareKeyMessage(final String message)
	{
		// Callers run on OkHttp threads, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ToastUtil.show(MainActivity.this, message, Toast.LENGTH_SHORT);
			}
		});
	}

	private void getUserKeys()
	{
		String uid = mAccount;
		String tenantCode = "T0001";
		mLogger.d("request keys mAccount=" + mAccount + " " + tenantCode);
		// The result arrives in mGetKeyCaseHandler.
		RemoteWebApi.getKeyCase(uid, tenantCode, mAccessToken, mGetKeyCaseHandler);
	}

	/**
	 * Built with the activity on the main thread, so its callbacks call ToastUtil and broadcast
	 * directly.
	 */
	private final AsyncHttpResponseHandler mGetKeyCaseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			mLogger.d("getKey success code=" + statusCode);
			if (statusCode == 200)
			{
				if (hasOnCreate)
				{
					ToastUtil.show(MainActivity.this, "更新钥匙成功", Toast.LENGTH_SHORT);
				}
				String response = StringUtils.byte2String(responseBody);
				mLogger.d("keys=" + response);
				Gson gson = new Gson();
				List<KeyBean> keys;
				keys = new ArrayList<KeyBean>();
				Type type = new TypeToken<List<KeyBean>>()
				{
				}.getType();
				keys = gson.fromJson(response, type);
				// 取出本地分享的钥匙，如果和已有的钥匙相同，就移除
				List<KeyBean> shareKeyBeanList = mDataSave.getDataList("sharekeylist" + mAccount);
				for (KeyBean bean : keys)
				{
					if (shareKeyBeanList.contains(bean))
					{
						shareKeyBeanList.remove(bean);
					}
				}
				// Written back so the share list keeps only keys the server does not return.
				mDataSave.setDataList("sharekeylist" + mAccount, shareKeyBeanList);
				// The "{}" default parses to an empty KeyBean, not null, so the check below also
				// runs when nothing was ever selected.
				String currentKey = mSharePrefrences.getString("currentKey" + mAccount, "{}");
				KeyBean currentBean = gson.fromJson(currentKey, new TypeToken<KeyBean>()
				{
				}.getType());
				if (currentBean != null)
				{
					// A selection found in neither list is cleared, and the "no key selected" text
					// is broadcast in place of a name.
					if (!keys.contains(currentBean) && !shareKeyBeanList.contains(currentBean))
					{
						mEditor.putString("currentKey" + mAccount, "");
						mEditor.commit();
						notifyCurrentKeyChanged(getResources().getString(R.string.no_key_selected));
					}
				}
				// 输出调试信息
				if (mLogger.isDebug() && keys.size() > 0)
				{
					for (KeyBean keyBean : keys)
					{
						mLogger.d("down load key success AppDigest =" + keyBean.getAppDigest());
						mLogger.d("down load key success DevDigest =" + keyBean.getDevDigest());
						mLogger.d("down load key success DeviceName =" + keyBean.getDeviceName());
						mLogger.d("down load key success LocalDirectory =" + keyBean.getLocalDirectory());
						mLogger.d("down load key success MACAdress=" + keyBean.getMACAdress());
						mLogger.d("down load key success VillageName=" + keyBean.getVillageName());
						mLogger.d("down load key success VillageID =" + keyBean.getVillageID());
						mLogger.d("down load key success SerialNumber =" + keyBean.getSerialNumber());
					}
				}
				String username = mSharePrefrences.getString("username", "");
				// Replaces the whole stored server list under the username read here.
				mDataSave.setDataList("KeyBean" + username, keys);
			}
			// Set even when onSuccess sees a status other than 200.
			hasOnCreate = true;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			mLogger.d("getKey fail code=" + statusCode);
			ToastUtil.show(MainActivity.this, "更新钥匙失败", Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Sends the name in the "community" extra of an "action.community" broadcast; it carries no
	 * permission, unlike this activity's own receivers.
	 */
	private void notifyCurrentKeyChanged(String name)
	{
		Intent intent = new Intent("action.community");
		intent.putExtra("community", name);
		sendBroadcast(intent);
	}

	/**
	 * Refetches only the server keys; share codes are not touched.
	 */
	class RefreshKeysReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			getUserKeys();
		}
	}

	/**
	 * Posts the code to mHandler as MESSAGE_GET_SHARE_KEY, which redeems it for mAccount with no
	 * listener.
	 */
	class ShareKeyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String refer = intent.getStringExtra("result");
			mLogger.d("refer from camera" + refer);
			Message message = Message.obtain();
			message.what = MESSAGE_GET_SHARE_KEY;
			message.obj = refer;
			mHandler.sendMessage(message);
		}
	}
}
