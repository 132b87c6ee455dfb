/*
 * Builds fixed-size command frames for the device's offline operations. Each method copies its
 * strings into set offsets of a zeroed array, puts the command byte at index 1 and the payload
 * length (frame size minus 3) at index 2, then writes BleCmdProtocol.calc_checksum of every byte
 * after index 0 into index 0. The methods share no state and can be called in any order, and each
 * returns null when any string argument is empty.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.utils;

public class BleOfflineProtocol {


    /**
     * Command codes written at index 1 of the matching frame.
     */
    public static final byte OFFLINE_LOAD_DEVICE_INFO_COM=(byte)0x04;//load device offline modulation info
    public static final byte OFFLINE_SET_DEVICE_INFO_COM=(byte)0x06;//set device offline modulation info
    public static final byte OFFLINE_DEVICE_RESET_COM=(byte)0x07;//reset device
    public static final byte OFFLINE_DEVICE_UNLOCK_COM=(byte)0x08;//unlock device


    /***
     * Load device info
     */
    public static final byte[] BLELoadDeviceInfo(String Customeridentity)
    {
        byte[] send_back;
        // A null argument throws NullPointerException here. Strings are encoded with the platform
        // default charset, and a string too long for the frame throws
        // ArrayIndexOutOfBoundsException during its copy.
        if(Customeridentity.isEmpty())
            return null;

        send_back = new byte[47];
        send_back[1] = OFFLINE_LOAD_DEVICE_INFO_COM;//command
        send_back[2] = (byte)44;//payload length
        byte[] ValBuf=Customeridentity.getBytes();
        for(int i=0;i<ValBuf.length;i++){send_back[3+i] = ValBuf[i];}
        // These writes come after the identity copy, so the identity fits unchanged only in
        // offsets 3 to 18, which is 16 bytes.
        send_back[19] = (byte)1;
        send_back[20] = (byte)2;
        // 46 = 47 - 1: the checksum covers bytes 1 to 46, so index 0 stays zero until the copy is
        // done and is then overwritten.
        byte[] crcbuf = new byte[46];
        for(int i=1;i<send_back.length;i++){crcbuf[i-1] = send_back[i];}
        send_back[0] = (byte)BleCmdProtocol.calc_checksum(crcbuf);
        return send_back;
    }

    /***
     * Set device info
     */
    public static final byte[] BLESetDeviceInfo(String dDeviceLocation,String Customeridentity)
    {
        byte[] send_back;
        if(dDeviceLocation.isEmpty() || Customeridentity.isEmpty())
            return null;

        send_back = new byte[67];
        send_back[1] = OFFLINE_SET_DEVICE_INFO_COM;//command
        send_back[2] = (byte)64;//payload length
        byte[] ValBuf=dDeviceLocation.getBytes();
        // The location takes offsets 3 to 26 and the identity starts at 27, so a 10-byte location
        // leaves offsets 13 to 26 zero.
        for(int i=0;i<ValBuf.length;i++){send_back[3+i] = ValBuf[i];}
        ValBuf=Customeridentity.getBytes();
        for(int i=0;i<ValBuf.length;i++){send_back[27+i] = ValBuf[i];}
        byte[] crcbuf = new byte[66];
        for(int i=1;i<send_back.length;i++){crcbuf[i-1] = send_back[i];}
        send_back[0] = (byte)BleCmdProtocol.calc_checksum(crcbuf);
        return send_back;
    }

    /***
     * Device reset
     */
    public static final byte[] BLEDeviceReSet(String Customeridentity)
    {
        byte[] send_back;
        if(Customeridentity.isEmpty())
            return null;
        // 39 bytes: payload 36 = 39 - 3, identity from offset 3, and the checksum runs over the 38
        // bytes after index 0.
        send_back = new byte[39];
        send_back[1] = OFFLINE_DEVICE_RESET_COM;//command
        send_back[2] = (byte)36;//payload length
        byte[] ValBuf=Customeridentity.getBytes();
        for(int i=0;i<ValBuf.length;i++){send_back[3+i] = ValBuf[i];}
        byte[] crcbuf = new byte[38];
        for(int i=1;i<send_back.length;i++){crcbuf[i-1] = send_back[i];}
        send_back[0] = (byte)BleCmdProtocol.calc_checksum(crcbuf);
        return send_back;
    }


    /***
     * Device unLock
     */
    public static final byte[] BLEUnLock(String dDeviceLocation,String SerialNumber,String Customeridentity)
    {
        byte[] send_back;
        if(dDeviceLocation.isEmpty() || SerialNumber.isEmpty() || Customeridentity.isEmpty())
            return null;

        send_back = new byte[89];
        send_back[1] = OFFLINE_DEVICE_UNLOCK_COM;//command
        send_back[2] = (byte)86;//payload length
        // Offsets 3 and 4 are zero. The three strings follow from offset 5 back to back with no
        // separator or length, so a 4-byte location and an 8-byte serial put the identity at 5 + 4
        // + 8 = 17.
        send_back[3] = (byte)0x00;
        send_back[4] = (byte)0x00;
        byte[] ValBuf=dDeviceLocation.getBytes();
        for(int i=0;i<ValBuf.length;i++){send_back[5+i] = ValBuf[i];}
        ValBuf=SerialNumber.getBytes();
        for(int i=0;i<ValBuf.length;i++){send_back[5+dDeviceLocation.getBytes().length+i] = ValBuf[i];}
        ValBuf=Customeridentity.getBytes();
        for(int i=0;i<ValBuf.length;i++){send_back[5+dDeviceLocation.getBytes().length+SerialNumber.getBytes().length+i] = ValBuf[i];}

        byte[] crcbuf = new byte[88];//frame without checksum byte
        for(int i=1;i<send_back.length;i++){crcbuf[i-1] = send_back[i];}
        send_back[0] = (byte)BleCmdProtocol.calc_checksum(crcbuf);
        return send_back;
    }


}
