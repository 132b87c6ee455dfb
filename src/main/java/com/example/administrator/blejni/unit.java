/*
 * Bridges the offal-lib native library to the app. Static native methods take and return raw byte
 * arrays for the BLE unlock, reset, load and set steps. The BleCharacteristicChangeListener
 * callbacks it implements log each status and hand it on to the JNI_Listener given at
 * construction. The library is loaded when the class is initialized, before any native method can
 * run, and nativeInit is the only instance-level native method.
 */
package com.example.administrator.blejni;

import android.content.Context;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;

public class unit implements BleCharacteristicChangeListener {
    private static final String TAG = "Unit";
    private Context mContext;
    private JNI_Listener jni_listener;

    static {
        // Loading in a static block ties the library to class initialization, so a missing library
        // fails with UnsatisfiedLinkError the first time the class is used.
        System.loadLibrary("offal-lib");
    }

    /**
     * jni_listener must be non-null, because every callback except the flat onDeviceInfo calls it
     * without a check.
     */
    public unit(Context mContext,JNI_Listener jni_listener) {
        this.mContext = mContext;
        this.jni_listener = jni_listener;
    }

    @Override
    public void onDeviceInfo(BleDeviceInfo bleDeviceInfo) {
        // Listeners receive null here; the BleDeviceInfo argument is neither read nor converted.
        jni_listener.onDeviceInfo(null);
    }

    @Override
    public void onDeviceInfo(String tenantCode, String location, String identity, String serial, String macAddress, String fwVersion, int type, int encypt, int protocol) {
        // Only logs the fields; this variant passes nothing on to jni_listener.
        Log.e(TAG, "tenantCode = " + tenantCode + " location = " + location + " identity = " + identity + " serial = " + serial + " mac = " + macAddress + " fw = " + fwVersion + " type = " + type + " encypt = " + encypt + " protocol = " + protocol);
    }

    @Override
    public void onRequestPublicKey(int Res) {
        Log.e("e","onRequestPublicKey = "+Res);
        jni_listener.onRequestPublicKey(Res);
    }

    @Override
    public void onRequestOpenDoor(int Res) {
        Log.e("e","onRequestOpenDoor");
        jni_listener.onRequestOpenDoor(Res);
    }

    @Override
    public void onOfflineLoadDeviceInfo(int Res) {
        Log.e("e","onOfflineLoadDeviceInfo");
        jni_listener.onOfflineLoadDeviceInfo(Res);
    }

    @Override
    public void onOfflineDeviceReset(int Res) {
        Log.e("e","onOfflineDeviceReset");
        jni_listener.onOfflineDeviceReset(Res);
    }

    @Override
    public void onOfflineDeviceUnlock(int Res) {
        Log.e("e","onOfflineDeviceUnlock");
        jni_listener.onOfflineDeviceUnlock(Res);
    }

    @Override
    public void onOfflineSetDeviceInfo(int Res) {
        Log.e("e","onOfflineSetDeviceInfo");
        jni_listener.onOfflineSetDeviceInfo(Res);
    }

    @Override
    public void onUnlockFinish(int Res) {
        Log.e("e","onUnlockFinish");
        jni_listener.onUnlockFinish(Res);
    }

    @Override
    public void requestOpenDoor(int Res) {
        Log.e("e","requestOpenDoor");

        // Goes to onrequestOpenDoor, the lowercase method, which is separate from
        // onRequestOpenDoor used for the open-door state.
        jni_listener.onrequestOpenDoor(Res);
    }

    /**
     * 实例化DeviceCrypt对象，该接口必须调用
     *
     * @return 是否实例化成功，
     * 0为成功
     * 302为初始化安全模块失败
     * 303为内存不足
     */
    public native int nativeInit();

    /**
     * 为连接上锁的设备赋值，这里传入的 values 都是解码前的{@link DeviceInfo} json字符串，
     * 提供对应的{@link DeviceInfo}模型类
     *
     * @param values 设备信息（解码前）
     * @param key 开锁密钥
     */
    public static native byte[] BLESetDeviceInfo(byte[] values , byte[] key);


    /**
     * 可以把连接上的锁进行重置，传入的 values 是解密前的{@link com.example.administrator.bluetest.fvblue.http.bean.Key}对象，
     * 提供对应的{@link com.example.administrator.bluetest.fvblue.http.bean.Key}对象，
     *
     * @param values {@link com.example.administrator.bluetest.fvblue.http.bean.Key}秘钥对象
     */
    public static native byte[] BLEDeviceReSet(byte[] values);

    /**
     * 开锁 的时候需要传入对应的密钥
     *
     * @param values 需要解码的{@link com.example.administrator.bluetest.fvblue.http.bean.Key}json字符串
     */
    public static native byte[] BLEUnLock(byte[] values,byte[] Cuid ,byte[] Location);

    /**
     * 装载秘钥
     *
     * @param values 解码前的{@link com.example.administrator.bluetest.fvblue.http.bean.Key}秘钥对象
     */
    public static native byte[] BLELoadDeviceInfo(byte[] values);
    /**
     * These static natives take raw byte arrays and return a byte array built by the native
     * library; none of them touches instance fields.
     */
    public static native byte[] ble_send_request_public_key(byte[] Cuid);
    public static native byte[] ble_send_request_open_door(byte[] data,byte[] Cuid,byte flag);

    /**
     * Unlike the builders above it returns void, and it takes the reset flag as a single byte.
     */
    public static native void parseCharacteristicChanged(byte[] key_bytes, byte[] value, byte[] result, byte reset);

    /**
     * Callback set the app implements. It mirrors BleCharacteristicChangeListener, except that
     * onDeviceInfo takes the HTTP-layer DeviceInfo and onrequestOpenDoor is a separate entry.
     */
    public interface JNI_Listener{
        void onRequestPublicKey(int Res);
        void onRequestOpenDoor(int Res);
        void onOfflineDeviceUnlock(int Res);
        void onOfflineDeviceReset(int Res);
        void onOfflineLoadDeviceInfo(int Res);
        void onUnlockFinish(int Res);
        void onrequestOpenDoor(int Res);
        void onOfflineSetDeviceInfo(int Res);
        void onDeviceInfo(DeviceInfo deviceInfo);
    }
}
