/*
 * Abstract result handler for an MTU request that reports either the new MTU or a BleException; it
 * also holds a BleConnector that stays null until setBleConnector is called.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.callback;

import com.example.administrator.bluetest.fvblue.bluemanager.bluetooth.BleConnector;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.BleException;

public abstract class BleMtuChangedCallback {

    private BleConnector bleConnector;

    public void setBleConnector(BleConnector bleConnector) {
        this.bleConnector = bleConnector;
    }

    public BleConnector getBleConnector() {
        return bleConnector;
    }

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);

}
