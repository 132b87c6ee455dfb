/*
 * Wraps a native device-info object that is known only by its address. Every getter passes
 * nativePtr to a matching native method and returns that method's value. Finalization releases the
 * native object through destroy. The address is set once in the constructor and never changes, so
 * all getters read the same native object.
 */
package com.example.administrator.blejni;

public class BleDeviceInfoImpl implements BleDeviceInfo {

    private final static String TAG = BleDeviceInfoImpl.class.getSimpleName();

    /**
     * Address of the native object; Java code only passes it back to native methods and never
     * reads it.
     */
    private final long nativePtr;

    public BleDeviceInfoImpl(long aNativePtr) {
        nativePtr = aNativePtr;
    }

    @Override
    public String getTenantCode(){
        return tenantCode(nativePtr);
    }

    @Override
    public String getDeviceLoacation(){
        return deviceLocation(nativePtr);
    }

    @Override
    public String getCustomeridentity(){
        return customerIdentity(nativePtr);
    }

    @Override
    public String getSerialNumber(){
        return serialNumber(nativePtr);
    }

    @Override
    public String getMacAddress() {
        return macAddress(nativePtr);
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion(nativePtr);
    }

    @Override
    public int getDeviceType(){
        return deviceType(nativePtr);
    }

    @Override
    public int getEncryptType(){
        return encryptType(nativePtr);
    }

    @Override
    public String getProtocolVersion() {
        return protocolVersion(nativePtr);
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native object once the garbage collector finalizes this wrapper; when that
        // happens is up to the collector.
        destroy(nativePtr);
        super.finalize();
    }

    private native String macAddress(long nativePtr);

    private native String firmwareVersion(long nativePtr);

    private native String protocolVersion(long nativePtr);

    private native void destroy(long nativePtr);

    private native int encryptType(long nativePtr);

    private native int deviceType(long nativePtr);

    private native String tenantCode(long nativePtr);

    private native String deviceLocation(long nativePtr);

    private native String customerIdentity(long nativePtr);

    private native String serialNumber(long nativePtr);

}
