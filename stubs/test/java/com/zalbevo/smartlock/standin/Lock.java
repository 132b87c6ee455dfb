/*
 * Stand-in for a lock, a device that can't be had here: a simulated lock on Robolectric's
 * Bluetooth shadows. It advertises its name, offers UUID.SERVICE_UUID with its write and notify
 * characteristic, puts the packets the app writes back into request frames, checks them against
 * its own serial number, customer identity and location, and answers with notified packets.
 */
package com.zalbevo.smartlock.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.example.administrator.bluetest.fvblue.bluemanager.data.UUID;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleCmdProtocol;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleOfflineProtocol;
import com.google.gson.JsonObject;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Lock {
    public static final byte DONE = 0;
    public static final byte REFUSED = 1;
    public static final byte BAD_FRAME = 2;
    private static final java.util.UUID CLIENT_CONFIG = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    public final String serialNumber;
    public String customerIdentity;
    public String location;
    /** Requests it answered with DONE, by command. */
    public final List<Integer> done = new ArrayList<>();
    /** Every packet written to it. */
    public final List<byte[]> written = new ArrayList<>();
    private final Random random = new Random();
    private int publicKey;

    private Lock(String name, String mac, String serialNumber, String customerIdentity, String location) {
        this.name = name;
        this.mac = mac;
        this.serialNumber = serialNumber;
        this.customerIdentity = customerIdentity;
        this.location = location;
    }

    /**
     * Puts a lock in range: it advertises to every scan started after this. The adapter must be on.
     */
    public static Lock install(String name, String mac, String serialNumber, String customerIdentity, String location) {
        final Lock lock = new Lock(name, mac, serialNumber, customerIdentity, location);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(lock::accept);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        return lock;
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(java.util.UUID.fromString(UUID.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(java.util.UUID.fromString(UUID.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final ByteArrayOutputStream request = new ByteArrayOutputStream();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue().clone();
                written.add(packet);
                app.onCharacteristicWrite(g, c, status);
                request.write(packet, 4, 15);
                int flag = packet[0] & 0xFF;
                if (flag == 0x88 || flag == 0x82) {
                    byte[] reply = answer(request.toByteArray());
                    request.reset();
                    byte[] packets = BleCmdProtocol.ble_send_command(reply);
                    for (int i = 0; i < packets.length; i += 20) {
                        c.setValue(BleCmdProtocol.subBytes(packets, i, 20));
                        app.onCharacteristicChanged(g, c);
                    }
                }
            }
        });
        shadowGatt.notifyConnection(mac);
    }

    /**
     * The reply frame to a request frame (which may carry its last packet's padding).
     */
    public byte[] answer(byte[] gathered) {
        int command = gathered[1];
        int length = gathered[2] & 0xFF;
        byte[] payload = BleCmdProtocol.subBytes(gathered, 3, Math.min(length, gathered.length - 3));
        if (command == BleCmdProtocol.REQUEST_OPEN_DOOR) {
            byte[] plain = payload.clone();
            BleCmdProtocol.xorDecode(plain, mac, publicKey);
            byte[] signed = new byte[plain.length + 2];
            signed[0] = gathered[1];
            signed[1] = gathered[2];
            System.arraycopy(plain, 0, signed, 2, plain.length);
            return status(command, (byte) BleCmdProtocol.calc_checksum(signed) == gathered[0] && plain[0] == 0x01);
        }
        if (gathered[0] != (byte) BleCmdProtocol.calc_checksum(BleCmdProtocol.subBytes(gathered, 1, 2 + payload.length))) {
            return reply(command, new byte[]{BAD_FRAME});
        }
        switch (command) {
            case BleCmdProtocol.REQUEST_PUBLIC_KEY:
                publicKey = 1 + random.nextInt(255);
                return reply(command, new byte[]{(byte) publicKey});
            case BleOfflineProtocol.OFFLINE_DEVICE_UNLOCK_COM:
                return status(command, payload[0] == 0 && payload[1] == 0
                        && text(payload, 2, payload.length - 2).equals(location + serialNumber + customerIdentity));
            case BleOfflineProtocol.OFFLINE_SET_DEVICE_INFO_COM:
                String identity = text(payload, 24, payload.length - 24);
                boolean set = customerIdentity.isEmpty() || customerIdentity.equals(identity);
                if (set) {
                    location = text(payload, 0, 24);
                    customerIdentity = identity;
                }
                return status(command, set);
            case BleOfflineProtocol.OFFLINE_DEVICE_RESET_COM:
                boolean reset = !customerIdentity.isEmpty() && customerIdentity.equals(text(payload, 0, payload.length));
                if (reset) {
                    location = "";
                    customerIdentity = "";
                }
                return status(command, reset);
            case BleOfflineProtocol.OFFLINE_LOAD_DEVICE_INFO_COM:
                String asked = text(payload, 0, 16);
                if (asked.isEmpty() || !customerIdentity.startsWith(asked)) {
                    return reply(command, new byte[]{REFUSED});
                }
                done.add(command);
                JsonObject info = new JsonObject();
                info.addProperty("DeviceLoacation", location);
                info.addProperty("Customeridentity", customerIdentity);
                info.addProperty("SerialNumber", serialNumber);
                info.addProperty("MacAddress", mac);
                info.addProperty("FirmwareVersion", "1.0");
                info.addProperty("DeviceType", 1);
                return reply(command, info.toString().getBytes(StandardCharsets.UTF_8));
            default:
                return reply(command, new byte[]{BAD_FRAME});
        }
    }

    private byte[] status(int command, boolean ok) {
        if (ok) {
            done.add(command);
        }
        return reply(command, new byte[]{ok ? DONE : REFUSED});
    }

    /**
     * A frame in the layout of the requests: checksum, command, payload length, payload.
     */
    public static byte[] reply(int command, byte[] payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[0] = (byte) BleCmdProtocol.calc_checksum(BleCmdProtocol.subBytes(frame, 1, frame.length - 1));
        return frame;
    }

    private static String text(byte[] bytes, int from, int count) {
        return new String(bytes, from, Math.max(0, count), StandardCharsets.UTF_8).replace("\0", "");
    }
}
