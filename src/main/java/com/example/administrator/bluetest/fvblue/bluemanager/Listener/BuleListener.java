/*
 * Interface through which Bluetooth-layer results reach a consumer: command bytes, an unlock
 * outcome with its Key, reported bytes, scanned devices, and set, load and reset results.
 * Implementers must define every method.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.Listener;

import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;
import com.example.administrator.bluetest.fvblue.http.bean.Key;

import java.util.List;

/**
 * 描    述：蓝牙监听器
 */
public interface BuleListener {

    //命令发送
    void Send(byte[] command);

    //开锁
    void UnLock(boolean result, Key key);

    //获取上报的数据
    void get(byte[] Backcommand);

    //获取设备列表
    void DEVICES(List<BleDevice> devices);

    void Set(boolean result);

    void Load(DeviceInfo deviceInfo);

    void ReSet(boolean result);
}
