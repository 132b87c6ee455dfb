/*
 * Drives the smart-lock home screen: it reads the user's current key from SharedPreferences, opens
 * a door lock over Bluetooth through the OffalSDK singleton when the unlock button is tapped or
 * the phone is shaken, and shows the first news item fetched over HTTP. The unlock() method checks
 * and parses the saved key, then starts a spinning animation whose start callback sends the unlock
 * command. The inner BleListener gets the result, updates share-key counters in preferences, and
 * cancels the animation. The fields mCurrentKey, mIsOpening and animation carry state between
 * unlock(), the sensor callback and the listener. Bluetooth is switched on and off as the
 * fragment's visibility changes.
 */
package com.zalbevo.smartlock.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.administrator.bluetest.fvblue.Listener.FVListener;
import com.example.administrator.bluetest.fvblue.OffalSDK;
import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.google.gson.reflect.TypeToken;
import com.example.administrator.bluetest.fvblue.http.State;
import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;
import com.example.administrator.bluetest.fvblue.http.bean.Key;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.OkHttpClientManger;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.beans.NewsListBean;
import com.zalbevo.smartlock.ui.AuthorizationActivity;
import com.zalbevo.smartlock.ui.ChooseKeyActivity;
import com.zalbevo.smartlock.ui.MainActivity;
import com.zalbevo.smartlock.ui.NewsActivity;
import com.zalbevo.smartlock.utils.KeyDataSave;
import com.zalbevo.smartlock.utils.MyLogger;
import com.zalbevo.smartlock.utils.TimeUtil;
import com.zalbevo.smartlock.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

/**
 * Handles its own button clicks and accelerometer events, so the same instance is registered as
 * both the click listener and the sensor listener.
 */
public class UnlockFragment extends Fragment implements View.OnClickListener, SensorEventListener {

    private MyLogger mLogger = new MyLogger(this.getClass().getSimpleName());
    private Context mContext;
    /**
     * Obtained only when the device has a Bluetooth adapter, so it stays null otherwise and every
     * use is guarded by isSupportBle or a null check.
     */
    private OffalSDK mBleSDK;
    private BluetoothAdapter mBlueAdapter;
    private boolean isSupportBle;//用来判断设备是否支持蓝牙的bool类型，用来区分button的点击事件
    RotateAnimation animation;//开锁的旋转动画
    /**
     * Holds the key string of the first device reported by onGetDeviceList.
     */
    private String id;
    private SwipeRefreshLayout mSwipeRefresh;
    private Vibrator mVibrator;
    private ScrollView mUnlockScrollView;

    private ImageView mUnlockAnimView;
    private ImageView mUnlock;
    private RelativeLayout mMyKey;
    private RelativeLayout mAuthorizeUnlock;
    private TextView mCommunityInfo;
    private SharedPreferences mPRF;
    private SharedPreferences.Editor mEditor;
    private String mAccount;

    /**
     * Created and registered once in onStart, then unregistered in onDestroy.
     */
    private CommunityReceiver mReceiver;
    private BleListener mBleListener;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    private boolean mIsOpening = false;//开锁动画进行时为true
    /**
     * The key parsed by the most recent unlock(); BleListener reads and updates it when the lock
     * reports a result, so it must be set before the unlock command is sent.
     */
    private KeyBean mCurrentKey;

    /**
     * Volatile because the OkHttp callback thread writes it and the main thread reads it in
     * refreshNewsView and onClick.
     */
    private volatile NewsListBean mNews;
    private FrameLayout mUnlockFragmentNews;
    private TextView mUnlockFragmentNewsIntro;
    private ImageView mUnlockFragmentNewsIv;
    private TextView mUnlockFragmentNewsTitle;

    /**
     * False until the first setUserVisibleHint call, which only sets it; Bluetooth is toggled only
     * on later calls.
     */
    private boolean hasCreate = false;
    private boolean isFirstCreatedView = true;//标记，第一次创建主页的时候要查新闻

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.d("onCreate");
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so mContext is already set when init() uses it for system
        // services and preferences.
        mContext = getContext();

    }

    /**
     * Collects the system services and preference handles the rest of the fragment relies on, and
     * registers the Bluetooth listener once per fragment instance.
     */
    private void init() {
        mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
        isSupportBle = mBlueAdapter != null;//区分蓝牙支持，bool类型定了，后面可以用

        mLogger.d("mBlueAdapter=" + isSupportBle);

        // The accelerometer stays null if the service or sensor is missing; onResume then skips
        // sensor registration, so shaking does nothing.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        mPRF = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        mEditor = mPRF.edit();
        // The account name is part of every per-user preference key, e.g. "currentKey" + account
        // and "keyname" + account, so keys from different users on one phone stay separate.
        mAccount = mPRF.getString("username", "");


        // Without an adapter no SDK listener is added, and onDestroy checks mBleSDK for null
        // before removing it.
        if(isSupportBle) {
            mBleSDK = OffalSDK.getInstance();//加入监听
            mBleListener = new BleListener();
            mBleSDK.addFvListener(mBleListener);
        }
        mLogger.d("token=" + (TextUtils.isEmpty(mPRF.getString("accessToken","")) ? "empty" : "***"));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

//可见时开启蓝牙，不可见时关闭蓝牙；第一次调用时只做标记
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first call comes before the fragment is set up, so it is used only to set the flag.
        if (!hasCreate) {
            hasCreate = true;
            return;
        }
        // Turns Bluetooth on when the page becomes visible and off when it is hidden, so the radio
        // is active only while this screen is shown.
        if (isVisibleToUser) {
            if (mBlueAdapter != null && !mBlueAdapter.isEnabled() && hasCreate) {
                    mBlueAdapter.enable();
            }
        } else {
            if (mBlueAdapter != null && mBlueAdapter.isEnabled()) {
                mBlueAdapter.disable();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unlock, container, false);

        mUnlock = (ImageView) v.findViewById(R.id.unlock);
        mUnlockAnimView = (ImageView) v.findViewById(R.id.unlock_anim_view);
        mMyKey = (RelativeLayout) v.findViewById(R.id.my_key_bt);
        mAuthorizeUnlock = (RelativeLayout) v.findViewById(R.id.authorize_unlock);
        mCommunityInfo = (TextView) v.findViewById(R.id.community_info);
        mUnlockScrollView = (ScrollView) v.findViewById(R.id.unlock_scroll_view);
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);

        mUnlockFragmentNewsTitle = (TextView) v.findViewById(R.id.unlock_fragment_news_title);
        mUnlockFragmentNewsIv = (ImageView) v.findViewById(R.id.unlock_fragment_news_iv);
        mUnlockFragmentNewsIntro = (TextView) v.findViewById(R.id.unlock_fragment_news_intro);
        mUnlockFragmentNews = (FrameLayout) v.findViewById(R.id.unlock_fragment_news);



        //scrollview滑到顶部时，允许刷新，否则不允许
        mUnlockScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only at scroll offset 0; otherwise a downward drag
                // inside the scroll view would start a refresh instead of scrolling up.
                if (mUnlockScrollView.getScrollY() == 0) {
                    mSwipeRefresh.setEnabled(true);
                } else {
                    mSwipeRefresh.setEnabled(false);
                }
            }
        });

        //下拉更新的回调
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //发布一个广播，刷新钥匙信息
                Intent intent = new Intent("refresh keys");
                // The fragment does not reload keys itself; it sends the "refresh keys" broadcast
                // for other components to act on.
                getActivity().sendBroadcast(intent);
                //发布一个延时消息，取消刷新控件
                mSwipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                }, 1500);
            }
        });

        initEvents();

        String account = mPRF.getString("username", "");//从配置文件读取当前钥匙名
        // Falls back to the "select or check in" string when no key name has been saved for this
        // account.
        String currrentkeyname = mPRF.getString("keyname" + account, getResources().getString(R.string.select_or_checkin));

        //第一次创建主页的时候查询新闻，以后只刷新显示
        if(isFirstCreatedView){
            isFirstCreatedView = false;
            queryFirstNews();
        }else{
            refreshNewsView();
        }

        // Shows the saved key name followed by a "Bluetooth version" label.
        mCommunityInfo.setText(" " + currrentkeyname  + " 蓝牙版");//初始化主界面钥匙信息
        mLogger.d("onCreateView");
        return v;
    }

//按钮监听
    private void initEvents() {
        mUnlock.setOnClickListener(this);
        mMyKey.setOnClickListener(this);
        mAuthorizeUnlock.setOnClickListener(this);
        mUnlockFragmentNews.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authorize_unlock:
                Intent intent1 = new Intent(getActivity(), AuthorizationActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.my_key_bt:
                Intent intent = new Intent(getActivity(), ChooseKeyActivity.class);
                // Started through the hosting activity with request code 1, so the result goes to
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 1);
                break;
            case R.id.unlock:
                if (isSupportBle) {
                    // Without fine-location permission it shows a toast and opens the system
                    // location settings screen (request code 1315) instead of unlocking.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                        ToastUtil.show(getActivity(), getResources().getString(R.string.no_gps),Toast.LENGTH_SHORT);
                        Intent intentGps = new Intent();
                        intentGps.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intentGps,1315);
                    }else{
                        unlock();
                    }
                } else {

                    ToastUtil.show(getActivity(), getResources().getString(R.string.do_not_support_ble), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unlock_fragment_news:
                // Does nothing until queryFirstNews has stored a news item.
                if(mNews!=null) {
                    Intent newsActivity = new Intent(getActivity(), NewsActivity.class);
                    newsActivity.putExtra("news", mNews);
                    startActivity(newsActivity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when Bluetooth is on and a key is saved. A share key must be inside its time
     * window with uses left, or it is rejected or removed. If it passes, an animation starts, and
     * its start callback sends the unlock command.
     */
    private void unlock() {

        // Only shows a toast here; unlock() never turns Bluetooth on itself.
        if (!mBlueAdapter.isEnabled()) {
            ToastUtil.show(getActivity(), "请打开蓝牙", Toast.LENGTH_SHORT);
        }else{

        // An empty string means either no key was ever chosen or an expired share key was cleared
        // below.
        String keyJson = mPRF.getString("currentKey" + mAccount,"");
        mLogger.d(keyJson.toString());

        if(TextUtils.isEmpty(keyJson)){
            //这里的key为空有两种可能，一种是从来没有选择过钥匙，一种是有钥匙，但是钥匙过期。
            ToastUtil.show(getActivity(),"请选择钥匙",Toast.LENGTH_SHORT);
        }else {
            Gson gson = new Gson();
            // Gson can return null for JSON such as "null"; that case goes to the else branch that
            // resets the key name.
            mCurrentKey = gson.fromJson(keyJson, new TypeToken<KeyBean>(){}.getType());
            if(mCurrentKey != null) {
                if (mCurrentKey.isShare()) {//首选处理分享钥匙
                    long startTime = mCurrentKey.getStartTime();
                    long endTime = mCurrentKey.getEndTime();

                    mLogger.d("startTime=" + startTime);
                    long currentTime = System.currentTimeMillis();
                    //分享钥匙中第一件事情是判断当前时间是否大于开始时间
                    if (startTime > currentTime) {
                        long delta = startTime - currentTime;//时间差（毫秒）
                        mLogger.d("delta=" + delta);
                        String time = TimeUtil.transformMillisInToDDHHMM(delta);
                        mLogger.d("time=" + time);
                        ToastUtil.show(getContext(), getResources().getString(R.string.key_not_ready_to_be_available) + time, Toast.LENGTH_SHORT);
                        return;
                    }
                    //分享钥匙中第二件事情是判断剩余次数和结束时间
                    if (mCurrentKey.getShareTimes() <= 0 || endTime < currentTime) {//钥匙失效，把分享的钥匙移除。
                        ToastUtil.show(getContext(), "钥匙已失效，请重新选择", Toast.LENGTH_SHORT);
                        mCommunityInfo.setText("钥匙已失效，请重新选择");

                        // Writing an empty string makes the next unlock() take the "please choose
                        // a key" branch.
                        mEditor.putString("currentKey" + mAccount, "");
                        mEditor.putString("keyname" + mAccount, getResources().getString(R.string.select_or_checkin));
                        mEditor.commit();
                        //修改sharelist,允许多用户
                        KeyDataSave dataSave = new KeyDataSave(getContext(), "keys");

                        List<KeyBean> keys = dataSave.getDataList("sharekeylist" + mAccount);
                        for (KeyBean key : keys) {
                            mLogger.d(key.getVillageName() + key.getDeviceName());
                        }
                        mLogger.d("current key=" + mCurrentKey.getDeviceName() + mCurrentKey.getVillageName());
                        // Removal matches by KeyBean.equals, so it removes the stored entry only
                        // if that method treats a parsed copy as equal to it.
                        boolean removeSuccess = keys.remove(mCurrentKey);
                        mLogger.d("remove key " + removeSuccess);
                        dataSave.setDataList("sharekeylist" + mAccount, keys);
                        return;
                    }
                }

                //生成开锁用的钥匙
                final Key key = new Key();
                // Spins 0 to 360 degrees about the view's centre. With 2500 ms per pass and 2
                // repeats it runs up to 3 passes, 7500 ms in total, unless a lock result cancels
                // it sooner.
                animation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(2500);
                animation.setRepeatCount(2);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Disabling the button and setting mIsOpening block a second tap or shake
                        // from starting a parallel unlock while this one runs.
                        mUnlock.setClickable(false);//点了之后不能点了
                        mIsOpening = true;//设置正在开门，在晃动的时候不需要响应
                        mVibrator.vibrate(500);
                        //拼接设备名
                        String serialNumber = mCurrentKey.getSerialNumber();
                        // Requires a serial of at least 18 characters, otherwise substring throws.
                        // Example: "ABCDEFGHIJKLMNOPQR" gives "FVABCDEFGHIJKLOPQR", keeping
                        // characters 0–11 and 14–17 and dropping 12–13.
                        key.DeviceName  = "FV" + serialNumber.substring(0,12) + serialNumber.substring(14,18);
                        key.DevDigest   = mCurrentKey.getDevDigest();
                        key.LocalDirectory = mCurrentKey.getLocalDirectory();
                        key.SerialNumber = mCurrentKey.getSerialNumber();
                        key.TenantCode = "T0001";
                        key.PersonnelName = mPRF.getString("username","null");
                        key.AppDigest = mCurrentKey.getAppDigest();
                        key.Latitude = "0";
                        key.Longitude = "0";
                        // Sent once per unlock, because onAnimationStart fires only at the start
                        // and not on each repeat; the result comes back later through
                        // BleListener.onDeviceUnLock.
                        mBleSDK.UnLock(key,"9999999999999999999999999999999999","1111111111111111111111");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Runs both at the natural end and when onDeviceUnLock cancels the
                        // animation, so the button and shake handling become active again either
                        // way.
                        mUnlock.setClickable(true);//结束后可以点了
                        mIsOpening = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mUnlockAnimView.startAnimation(animation);

            } else{
                // A null parse result only resets the saved key name and the on-screen label; the
                // saved key JSON itself is left in place.
                ToastUtil.show(getContext(), getResources().getString(R.string.key_not_available), Toast.LENGTH_SHORT);
                String s = getResources().getString(R.string.select_or_checkin);
                mEditor.putString("keyname" + mAccount, s);
                mEditor.commit();
                if(mCommunityInfo != null) {
                    mCommunityInfo.setText(s);
                }
            }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        //注册广播，实现点击切换钥匙时实时修改地址栏信息；只注册一次，销毁时取消
        if (mReceiver == null) {
            mReceiver = new CommunityReceiver();
            IntentFilter filter = new IntentFilter("action.community");
            // Passing MainActivity.BROADCAST_PERMISSION means only senders holding that permission
            // can deliver "action.community" to this receiver.
            getActivity().registerReceiver(mReceiver, filter, MainActivity.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mLogger.d("onResume");
        // Shake detection runs only while the fragment is resumed; onPause unregisters it, so
        // shaking in the background never unlocks.
        if (mAccelerometer != null && mSensorManager != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        mLogger.d("onPause");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mAccelerometer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the single registration in onStart.
        getActivity().unregisterReceiver(mReceiver);//销毁时取消注册广播
        if (mBleSDK != null) {
            mBleSDK.removeFvListener(mBleListener);
        }
    }

    /**
     * Updates the key label when another screen broadcasts a newly chosen community name in the
     * "community" extra.
     */
    class CommunityReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.d("broadcast onReceive");
            String data = intent.getStringExtra("community");
            mCommunityInfo.setText(" " + data + " " + getResources().getString(R.string.blue_teeth));
        }
    }

    //摇晃监听的代码，响应摇晃事件的地方
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = sensorEvent.values;
            // Accelerometer values are in m/s², so a reading above 20 on the x or y axis is about
            // twice gravity, which counts as a shake; the z axis is ignored.
            if (Math.abs(values[0]) > 20 || Math.abs(values[1]) > 20) {
                // mIsOpening keeps repeated shake readings during one animation from sending
                // another unlock.
                if (!mIsOpening && isSupportBle) {
                    unlock();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Receives the SDK's callbacks on this fragment's behalf; only the unlock result and the
     * device list add behaviour beyond the base class.
     */
    class BleListener extends FVListener {

        @Override
        public void onDeviceUnLock(boolean isSuccess) {
            super.onDeviceUnLock(isSuccess);
            // Shows "unlock succeeded" or "unlock failed" from the flag reported by the lock.
            ToastUtil.show(getContext(),isSuccess?"开锁成功":"开锁失败",Toast.LENGTH_SHORT);
            if(isSuccess){
               // Each successful unlock with a share key uses one share. Example: 1 remaining
               // becomes 0, and the next unlock() treats the key as expired and removes it.
               if(mCurrentKey.isShare()){//开锁成功且是分享钥匙时，分享次数减一。
                   mCurrentKey.setShareTimes(mCurrentKey.getShareTimes() - 1);
                   //保存当前钥匙
                   Gson gson = new Gson();
                   String keyJson = gson.toJson(mCurrentKey);
                   mEditor.putString("currentKey" + mAccount,keyJson);
                   mEditor.commit();
                   //保存到分享钥匙列表中
                   KeyDataSave dataSave = new KeyDataSave(getContext(), "keys");
                   List<KeyBean> keys = dataSave.getDataList("sharekeylist" + mAccount);
                   // Removing and then re-adding replaces the old stored copy with the updated
                   // count and moves the key to the end of the list; as above, the removal depends
                   // on KeyBean.equals.
                   keys.remove(mCurrentKey);
                   keys.add(mCurrentKey);
                   dataSave.setDataList("sharekeylist" + mAccount,keys);

               }
            }
            // Cancelling ends the animation early, which runs onAnimationEnd and re-enables the
            // button, whether or not the unlock succeeded.
            animation.cancel();
        }

        @Override
        public void onGetKeyPackage(List<Key> KeyPackage) {
            super.onGetKeyPackage(KeyPackage);
        }


        @Override
        public void onSetDeviceInfo(boolean isSuccess) {
            super.onSetDeviceInfo(isSuccess);
        }


        @Override
        public void onLoadDeviceInfo(DeviceInfo deviceInfo) {
            super.onLoadDeviceInfo(deviceInfo);
        }

        @Override
        public void onGetLocation(State state, double... LatitudeAndLongitude) {
            super.onGetLocation(state, LatitudeAndLongitude);
        }

        @Override
        public void onGetDeviceList(List<BleDevice> list) {
            super.onGetDeviceList(list);
            mLogger.d("device connected count=" + list.size());
            // An empty list means no lock was found nearby; otherwise only the first device is
            // used and the rest are ignored.
            if(list.size() == 0){
                ToastUtil.show(getContext(),"附近无设备",Toast.LENGTH_SHORT);
            }else{
                BleDevice device = list.get(0);
                id = device.getKey();
                ToastUtil.show(getContext(), " " + device.getKey() +device.getMac(),1000000);
            }
        }

        @Override
        public void OnReSetDevice(boolean isSuccess) {
            super.OnReSetDevice(isSuccess);
        }


        @Override
        public void get(byte[] data) {
            super.get(data);
        }

        @Override
        public void send(byte[] data) {
            super.send(data);
        }

        @Override
        public void onRecordReport(boolean isSuccess) {
            super.onRecordReport(isSuccess);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also turns Bluetooth off when the view is torn down, matching the off switch in
        // setUserVisibleHint.
        if (mBlueAdapter != null && mBlueAdapter.isEnabled()) {
            mBlueAdapter.disable();
        }
    }

    //查询第一条新闻
    private void queryFirstNews() {
        //创建okHttpClient对象
        OkHttpClient  mOkHttpClient  = OkHttpClientManger.getOkHttpClient();
        // Builds a GET request asking the news endpoint for the range from start 0 to end 1, meant
        // to return only the newest item.
        Request request = new Request.Builder()
                .get()
                .url(RemoteWebApi.getAbsoluteApiUrl("/api/informations/app?start=0&end=1"))
                .build();

        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override

            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the UI is not touched here; network failures
                // do nothing and leave the news area unchanged.
                String result = response.body().string();
                Gson gson = new Gson();
                List<NewsListBean> news;
                try {
                    // Malformed JSON is ignored by returning early, leaving mNews and the news
                    // view as they were.
                    news = gson.fromJson(result, new TypeToken<List<NewsListBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    return;
                }

                if(news != null && news.size() > 0) {
                    mNews = news.get(0);

                    // After the fragment detaches, getActivity() is null and the UI update is
                    // skipped, though mNews is still stored for the next onCreateView.
                    Activity activity = getActivity();//离开界面后为空
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshNewsView();
                        }
                    });
                }

            }
        });
    }

    /**
     * Must run on the main thread because it sets views; it does nothing while no news has been
     * loaded.
     */
    private void refreshNewsView() {
        if(mNews!=null) {
            mUnlockFragmentNewsIntro.setText(mNews.getIntro());
            // Caches both the original and transformed images on disk, so redrawing the same
            // picture after a view re-creation does not need to download it again.
            Glide.with(mContext).load(mNews.getPicture()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mUnlockFragmentNewsIv);
            mUnlockFragmentNewsTitle.setText(mNews.getTitle());
        }
    }
}
