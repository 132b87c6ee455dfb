package com.example.administrator.bluetest.fvblue.bluemanager.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描    述：蓝牙协议相关
 */
@SuppressWarnings("unused")
@SuppressLint("DefaultLocale")
public class BleCmdProtocol {
    private static final String TAG = BleCmdProtocol.class.getSimpleName();
    /**
     * Packet types written to byte 0 of each 20-byte packet by ble_send_command: the first, a
     * middle or the last packet of a multi-packet message, or the only packet.
     */
    private static final int START_PACKAGE = 0x80;
    private static final int MIDDLE_PACKAGE = 0x81;
    private static final int END_PACKAGE = 0x82;
    private static final int SINGLE_PACKAGE = 0x88;
    /**
     * Both counters are static and shared by all calls; each packet increments them once and
     * writes them modulo 256, so the written values wrap after 255.
     */
    private static int data_frame_num = 0; //当前的包号，用于APP接收排序
    private static int transfer_date_num = 0; //传输数据的编号，用于APP接收判断重复
    /**
     * Command codes placed in byte 1 of a request frame.
     */
    public static final int REQUEST_PUBLIC_KEY = 0x01; //请求
    public static final int REQUEST_DOOR_INFO = 0x02;
    public static final int REQUEST_OPEN_DOOR = 0x03;

    /**
     * Builds a 15-byte frame with the code in byte 1, a fixed 12 in byte 2, digest bytes from
     * index 3, and the checksum of bytes 1 to 14 in byte 0. A null or empty digest returns null,
     * and a 12-character ASCII digest fills the frame exactly.
     */
    public static byte[] ble_send_request_public_key(String dev_digest) {
        Log.e(TAG, "dev_digest = " + dev_digest);
        byte[] frame = null;
        int len = 0;

        len = dev_digest == null ? 0 : dev_digest.length();
        if (dev_digest != null && len > 0) {
            frame = new byte[15];
            frame[1] = REQUEST_PUBLIC_KEY;
            frame[2] = 12;
            byte[] data = dev_digest.getBytes();
            // Copies one byte per character into indices 3 to 14, so a digest longer than 12
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < len; i++) {
                frame[i + 3] = data[i];
            }

            // Bytes 1 to 14 are summed before frame[0] is written, so the checksum does not
            // include itself.
            byte[] calValueArray = new byte[14];

            for (int i = 1; i < frame.length; i++) {
                calValueArray[i - 1] = frame[i];
            }
            byte calValue = (byte) calc_checksum(calValueArray);
            frame[0] = calValue;
        }
        return frame;
    }

    /**
     * The payload is a flag byte, a zero byte and the digest, zero-padded so that the 3-byte
     * header plus the payload fill whole 15-byte blocks.
     */
    public static byte[] ble_send_request_open_door(String app_digest, String mac_address,int public_key_value) {
        byte[] src_data = null;
        byte[] frame = null;
        int len = 0;

        if (app_digest != null && app_digest.length() > 0) {
            len = app_digest.length(); //data
            len += 5; //for data flag and trailing bytes

            int frame_num = 0;
            // Rounds up to whole blocks: a 12-character digest gives len 17, frame_num 2, a
            // 27-byte payload and a 30-byte frame (3 + 27); a 5-character digest gives one block,
            // a 12-byte payload and a 15-byte frame.
            frame_num = len / 15 + ((len % 15) > 0 ? 1 : 0);
            len = frame_num * 15 - 3;
            src_data = new byte[len];
            src_data[0] = 0x01; //无密码
            src_data[1] = 0x00;
            byte data[] = app_digest.getBytes();

            for (int i = 0; i < app_digest.length(); i++) {
                src_data[i + 2] = data[i];
            }

            len = src_data.length;
            frame = new byte[frame_num * 15];

            frame[1] = REQUEST_OPEN_DOOR;
            frame[2] = (byte) len;

            // The checksum covers the command code, the length byte and the payload before
            // xorEncode runs, so it matches the plain payload, not the bytes actually sent.
            byte[] calValueArray = new byte[len + 2];

            calValueArray[0] = frame[1]; //command attribute
            calValueArray[1] = frame[2]; //attribute value length
            for (int i = 0; i < len; i++) {
                calValueArray[i + 2] = src_data[i]; //attribute value
            }
            byte calValue = (byte) calc_checksum(calValueArray);
            frame[0] = calValue;
            //handle encrypt here; xorEncode turns src_data itself into the bytes to send
            xorEncode(src_data, mac_address,public_key_value);
            data = src_data;
            for (int i = 0; i < data.length; i++) {
                frame[i + 3] = data[i];
            }
        }

        return frame;
    }

    /**
     * Splits src into 15-byte chunks, each in a 20-byte packet: type, frame number, transfer
     * number, 0x0f, the data, then the checksum at offset 19, with short chunks zero-padded. Null
     * or empty input returns null.
     */
    public static byte[] ble_send_command(byte[] src) {
        byte[] command = null;

        int len = src == null ? 0 : src.length;
        if (src != null && len > 0) {
            // Example: 40 bytes give num 3 and a 60-byte result carrying bytes 0-14, 15-29 and
            // 30-39; exactly 15 bytes give one SINGLE_PACKAGE packet.
            int num = len / 15 + ((len % 15) > 0 ? 1 : 0);

            command = new byte[num * 20];

            if (num == 1) {
                command[0] = (byte) SINGLE_PACKAGE;
                command[1] = (byte) (data_frame_num++ % 256);
                command[2] = (byte) (transfer_date_num++ % 256);
                // Byte 3 holds 15 however many data bytes follow.
                command[3] = (byte) 15;
                for (int i = 0; i < len; i++) {
                    command[i + 4] = src[i];
                }
                // The checksum covers bytes 1 to 3 and only the real data bytes; padding zeros
                // would not change the sum anyway.
                byte[] calValueArray = new byte[3 + src.length];
                calValueArray[0] = command[1]; //current data frame num
                calValueArray[1] = command[2]; //transfer data id
                calValueArray[2] = command[3]; //reserved
                for (int i = 0; i < src.length; i++) {
                    calValueArray[i + 3] = src[i];
                }
                byte calValue = (byte) calc_checksum(calValueArray);
                command[19] = calValue;
            } else {
                for (int i = 0; i < num; i++) {
                    if (i == 0) {
                        command[0] = (byte) START_PACKAGE;

                        // Each packet, not each message, takes the next value of both counters.
                        command[1] = (byte) (data_frame_num++ % 256);

                        command[2] = (byte) (transfer_date_num++ % 256);

                        command[3] = (byte) 0x0f;
                        for (int j = 0; j < 15; j++) {
                            command[j + 4] = src[j];
                        }
                        byte[] calValueArray = new byte[3 + 15];
                        calValueArray[0] = command[1];
                        calValueArray[1] = command[2];
                        calValueArray[2] = command[3];

                        for (int j = 0; j < 15; j++) {
                            calValueArray[j + 3] = src[j];
                        }
                        byte calValue = (byte) calc_checksum(calValueArray);

                        command[20 * i + 19] = calValue;
                    } else if (i < (num - 1)) {
                        command[i * 20] = (byte) MIDDLE_PACKAGE;
                        command[i * 20 + 1] = (byte) (data_frame_num++ % 256);
                        command[i * 20 + 2] = (byte) (transfer_date_num++ % 256);

                        command[i * 20 + 3] = (byte) 0x0f;
                        for (int j = 0; j < 15; j++) {
                            command[i * 20 + 4 + j] = src[i * 15 + j];
                        }

                        byte[] calValueArray = new byte[3 + 15];
                        calValueArray[0] = command[i * 20 + 1];
                        calValueArray[1] = command[i * 20 + 2];
                        calValueArray[2] = command[i * 20 + 3];

                        for (int j = 0; j < 15; j++) {
                            calValueArray[j + 3] = src[i * 15 + j];
                        }
                        byte calValue = (byte) calc_checksum(calValueArray);
                        command[20 * i + 19] = calValue;
                    } else {
                        command[i * 20] = (byte) END_PACKAGE;
                        command[i * 20 + 1] = (byte) (data_frame_num++ % 256);
                        command[i * 20 + 2] = (byte) (transfer_date_num++ % 256);

                        // len becomes the number of bytes left for the last packet; 40 bytes with
                        // i == 2 leaves 10.
                        len = len - i * 15;  //handle last few bytes

                        command[i * 20 + 3] = (byte) 0x0f;
                        for (int j = 0; j < len; j++) {
                            command[i * 20 + 4 + j] = src[i * 15 + j];
                        }
                        byte[] calValueArray = new byte[3 + len];
                        calValueArray[0] = command[i * 20 + 1];
                        calValueArray[1] = command[i * 20 + 2];
                        calValueArray[2] = command[i * 20 + 3];

                        for (int j = 0; j < len; j++) {
                            calValueArray[j + 3] = src[i * 15 + j];
                        }
                        byte calValue = (byte) calc_checksum(calValueArray);
                        command[20 * i + 19] = calValue;
                    }
                }
            }
        }
        return command;
    }


    /**
     * Adds all bytes with byte wrap-around, then keeps the low 7 bits, giving 0 to 127. Example:
     * {0x7F, 0x02} sums to 0x81, which masks to 1; empty input gives 0.
     */
    public static int calc_checksum(byte[] bytes) {
        byte CheckSum = 0;
        for (int i = 0; i < bytes.length; i++) {
            CheckSum = (byte) (bytes[i] + CheckSum);
        }
        CheckSum = (byte) (CheckSum & (byte) 0x7f);
        return CheckSum;
    }

    /**
     * Writes two lowercase hex digits per byte, each followed by a space, so {0x0A, 0xFF} gives
     * "0a ff ". Null or empty input returns null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    /**
     * Copies count bytes starting at begin; System.arraycopy throws IndexOutOfBoundsException if
     * that range runs past src.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * Returns null when the first byte is zero. Otherwise it drops every zero byte anywhere in the
     * array and decodes the rest with the platform default charset. An empty array throws on
     * data[0].
     */
    public static String ByteToString(byte[] data) {
        String str = null;
        if (data[0] == 0x00) {
            return str;
        }
        List<Byte> result = new ArrayList<>();
        for (byte b : data)
            if (b != 0x00) {
                result.add(b);
            }
        byte[] array = new byte[result.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = result.get(i);
        }
        str = new String(array);
        return str;
    }

    //对数据进行异或加密，多次异或之后相应位置还原
    public static String xorEncode(byte[] src_data, String mac_address,int public_key_value) {
        byte[] byteArray = src_data;
        Log.e(TAG,"dev_number " + bytesToHexString(mac_address.getBytes()));
        // The checksum of the MAC string's bytes, 0 to 127, is the first XOR key.
        int cheaksum = calc_checksum(mac_address.getBytes());
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] ^= cheaksum;
            byteArray[i] ^= public_key_value;
        }
        return  new String(byteArray);
    }
    //对数据进行异或解密，多次异或之后相应位置还原
    public static String xorDecode(byte[] src_data, String mac_address,int public_key_value) {
        byte[] byteArray = src_data;
        Log.e(TAG,"src_data " + bytesToHexString(src_data));
        Log.e(TAG,"dev_number " + bytesToHexString(mac_address.getBytes()));
        int cheaksum = calc_checksum(mac_address.getBytes());
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] ^= public_key_value;
            byteArray[i] ^=cheaksum;
        }
        return  new String(byteArray);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if either exception
     * is caught.
     */
    private static String getMD5(String str) {
        // 生成一个MD5加密计算摘要
        byte[] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算md5函数
            hash = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (hash != null) {
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        }
        return null;
    }

    /**
     * Upper-cases the whole joined string, including any letters in randomCode, then hashes it
     * again, strips the letters and keeps the first six digits. It throws if fewer than six digits
     * remain, or if getMD5 returns null for deviceid.
     */
    public static String calculatePin(String deviceid, String randomCode) {
        //MD5(deviceid)@randomCode@
        StringBuilder sbf = new StringBuilder();
        sbf.append((getMD5(deviceid)).toUpperCase()).append("@").append(randomCode).append("@");
        //转成大写后计算MD5,去除字母再取前六位数字
        return (StringFilter(getMD5((sbf.toString()).toUpperCase()))).substring(0, 6);
    }

    /**
     * Removes every ASCII letter, then trims; applied to a hex digest, this leaves only the
     * digits.
     */
    public static String StringFilter(String str) {
        String regEx = "[a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * Uses the name only when splitting on dots gives two parts: the first part minus its first
     * character is the device number, and the second part is the random code. A name X1234.56
     * yields calculatePin("1234", "56"); any other shape of name returns an empty string.
     */
    public static String getBLEPin(BluetoothDevice btDevice) {
        String pin = "";
        if ((btDevice.getName().split("\\.")).length == 2) {
            String s = btDevice.getName().split("\\.")[0];
            String dev_number = s.substring(1, s.length());
            Log.e(TAG, "dev_number = " + dev_number);
            String random = btDevice.getName().split("\\.")[1];
            if (TextUtils.isEmpty(random)) {
                random = "99";
            }
            Log.e(TAG, "random = " + random);
            pin = calculatePin(dev_number, random);
        }
        return pin;
    }

}
