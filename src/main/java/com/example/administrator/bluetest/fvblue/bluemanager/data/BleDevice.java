package com.example.administrator.bluetest.fvblue.bluemanager.data;

import android.bluetooth.BluetoothDevice;

/**
 * A lock seen by a scan; its key is the advertised name, which Key.DeviceName names.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The advertised name, which run, seen and seenIn match on; two sightings of one lock share
     * it.
     */
    public String getKey() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }
}
