/*
 * Abstract callback base whose methods all have empty bodies, so a subclass overrides only the
 * events it needs and the rest are ignored. Results arrive as booleans, raw byte arrays, beans or
 * lists, and nothing here keeps state.
 */
package com.example.administrator.bluetest.fvblue.Listener;

import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.http.State;
import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;
import com.example.administrator.bluetest.fvblue.http.bean.Key;

import java.util.List;

public abstract class FVListener {
    public void onRecordReport(boolean result) {

    }

    public void send(byte[] command) {

    }

    public void get(byte[] Backcommand) {

    }

    public void onDeviceUnLock(boolean result) {

    }

    public void onGetKeyPackage(List<Key> Key) {

    }

    public void onSetDeviceInfo(boolean result) {

    }

    public void onLoadDeviceInfo(DeviceInfo deviceInfo) {
        //设备设置
    }
    /**
     * The coordinates are varargs, so a caller may pass none, one or two doubles with the State.
     */
    public void onGetLocation( State state,double... LatitudeAndLongitude) {

    }
    public void onGetDeviceList(List<BleDevice> bleDevices) {
        //设备列表
    }

    public void OnReSetDevice(boolean result) {
        //设备重置
    }
}
