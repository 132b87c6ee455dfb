/*
 * Adds scan hooks to the inherited connection hooks; the end of a scan reports a single BleDevice,
 * and onLeScan and onScanning do nothing by default.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.callback;

import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback {

    public void onLeScan(BleDevice bleDevice) {

    }

    public abstract void onScanStarted(boolean success);

    public void onScanning(BleDevice bleDevice) {

    }

    public abstract void onScanFinished(BleDevice execBleDevice);

}
