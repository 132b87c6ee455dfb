/*
 * Abstract result handler for an RSSI read that reports either the value or a BleException; it
 * also holds a BleConnector that stays null until setBleConnector is called.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.callback;

import com.example.administrator.bluetest.fvblue.bluemanager.bluetooth.BleConnector;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.BleException;

public abstract class BleRssiCallback {

    private BleConnector bleConnector;

    public void setBleConnector(BleConnector bleConnector) {
        this.bleConnector = bleConnector;
    }

    public BleConnector getBleConnector() {
        return bleConnector;
    }

    public abstract void onRssiFailure(BleException exception);

    public abstract void onRssiSuccess(int rssi);

}
