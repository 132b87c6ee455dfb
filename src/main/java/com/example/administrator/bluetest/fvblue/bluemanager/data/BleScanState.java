/*
 * Two scan states, each holding an int code that getCode returns.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.data;

public enum BleScanState {
    STATE_IDLE(-1),
    STATE_SCANNING(1);
    private int code;

    private BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
