/*
 * Extends the platform BluetoothGattCallback with abstract connection-lifecycle hooks, so one
 * object receives both the raw GATT events and the start, failure, success and disconnect
 * notifications.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.BleException;

/**
 * TargetApi only tells lint the class needs API 18; it does not stop the class from loading on
 * older devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleGattCallback extends BluetoothGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
