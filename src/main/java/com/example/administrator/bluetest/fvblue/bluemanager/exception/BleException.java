/*
 * Carries a numeric code and a description alongside the standard exception message, which holds
 * the same description; FVBuleManager.finish logs both when an operation fails.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.exception;

/**
 * Why a Bluetooth operation failed: 100 time-out, 102 other, 103 device not found.
 */
public class BleException extends Exception {
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
