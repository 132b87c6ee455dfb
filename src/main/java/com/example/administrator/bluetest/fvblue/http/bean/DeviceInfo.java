/*
 * Gson fills these fields from the lock's JSON reply by their exact names, and a missing key
 * leaves the field null or 0.
 */
package com.example.administrator.bluetest.fvblue.http.bean;

/**
 * What a lock reports of itself.
 */
public class DeviceInfo {
    public String TenantCode;
    public String DeviceLoacation;
    public String Customeridentity;
    public String SerialNumber;
    public String MacAddress;
    public String FirmwareVersion;
    public int DeviceType;
    public String ProtocolVersion;
    public int EncryptType;
}
