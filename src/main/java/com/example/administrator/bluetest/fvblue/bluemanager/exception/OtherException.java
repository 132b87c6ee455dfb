/*
 * BleException with the fixed code 102 and a caller-supplied description.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }

}
