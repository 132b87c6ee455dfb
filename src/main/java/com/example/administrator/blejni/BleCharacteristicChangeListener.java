/*
 * Callback contract through which native unlock and offline-management results reach Java code.
 * Each step reports its status as an int, and device details arrive either as one BleDeviceInfo
 * object or as separate values.
 */
package com.example.administrator.blejni;

public interface BleCharacteristicChangeListener {

    /*************************************JNI一键开锁相关的接口回调**************************************/
    /**
     * JNI状态机回调此函数，传入的参数为当前解析得到的一键开锁状态，
     */
    void onRequestPublicKey(int state);
    /**
     * Reports the state of the open-door request step, as onRequestPublicKey does for the
     * public-key step.
     */
    void onRequestOpenDoor(int state);
    /**
     * 开锁完成后的回调（解析最后一条包通知开锁的结果）
     */
    void onUnlockFinish(int state);

    /**
     * 设备信息都接收完成后的回调，供用户赋值
     * @param bleDeviceInfo
     */
    void onDeviceInfo(BleDeviceInfo bleDeviceInfo);

    /**
     * Flat form of onDeviceInfo with the same details as separate values; encrypt type and
     * protocol version arrive as ints here.
     */
    void onDeviceInfo(String tenantCode, String deviceLocation, String customeridentity, String serialNumber, String macAddress, String firmwareVersion, int deviceType, int encryptType, int protocolVersion);

    /*************************************JNI离线管理相关的接口回调***************************************/

    /**
     * 离线装载一组秘钥之后的回调
     */
    void onOfflineLoadDeviceInfo(int state);

    /**
     * 离线重置一组秘钥之后的回调
     */
    void onOfflineDeviceReset(int state);

    /**
     * 离线开启一组秘钥之后的回调，
     */
    void onOfflineDeviceUnlock(int state);

    void onOfflineSetDeviceInfo(int state);

    /**
     * 读取到的内容是完整请求开门协议，把这部分内容封装后传给JNI进行开锁操作
     */
    void requestOpenDoor(int state);
}
