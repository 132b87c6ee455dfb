/*
 * BleException with the fixed code 103 and a fixed message.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.exception;

public class NotFoundDeviceException extends BleException {

    public NotFoundDeviceException() {
        super(103, "Not Found Device Exception Occurred!");
    }

}
