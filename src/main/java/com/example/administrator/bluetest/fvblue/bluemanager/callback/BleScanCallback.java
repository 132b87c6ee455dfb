/*
 * Scan-only callback: onLeScan is optional, while scan start, each scanned device and the final
 * list of results must be implemented.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.callback;

import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice result);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
