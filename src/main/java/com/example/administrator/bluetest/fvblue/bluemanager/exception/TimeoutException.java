/*
 * BleException with the fixed code 100 and a fixed message.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

}
