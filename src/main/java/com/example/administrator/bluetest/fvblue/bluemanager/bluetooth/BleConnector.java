/*
 * Drives one GATT session in a fixed order. connect arms the time-out and opens GATT, a successful
 * connection starts service discovery, and discovery turns on notifications, which then reports
 * onConnectSuccess. send writes the encoded frame one 20-byte slice per write confirmation, and
 * notified packets are gathered until an end flag, then trimmed and handed back. One timeoutTask
 * covers both the connect and each reply. fail reports to the connect callback before the link is
 * up and to the reply callback after, and each callback is cleared before it runs, so it fires at
 * most once per connect or send.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.example.administrator.bluetest.fvblue.bluemanager.Listener.BuleListener;
import com.example.administrator.bluetest.fvblue.bluemanager.callback.BleGattCallback;
import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.bluemanager.data.UUID;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.BleException;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.OtherException;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.TimeoutException;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleCmdProtocol;

import java.io.ByteArrayOutputStream;

/**
 * The GATT work with one lock: connect, find the write characteristic of UUID.SERVICE_UUID and turn
 * on its notifications, write a frame as 20-byte packets one after the other, and gather the
 * notified packets back into the lock's reply frame. Every step runs on the main thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnector {
    public static final int PACKET_SIZE = 20;
    /**
     * Each notified packet carries 15 reply bytes at offset 4, and its byte 0 is the packet flag.
     */
    private static final int PACKET_DATA = 15;
    /**
     * These two flags mark the last packet of a reply.
     */
    private static final int SINGLE_PACKAGE = 0x88;
    private static final int END_PACKAGE = 0x82;
    /**
     * The standard Client Characteristic Configuration descriptor, written to turn notifications
     * on.
     */
    private static final java.util.UUID CLIENT_CONFIG = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BleDevice bleDevice;
    private final BuleListener listener;
    private final long timeout;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BleGattCallback connectCallback;
    private ReplyCallback replyCallback;
    /**
     * The whole encoded request, and the index of the next 20-byte slice to write.
     */
    private byte[] packets;
    private int nextPacket;
    /**
     * Reply bytes gathered across packets, reset by each send.
     */
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    /**
     * Tells fail whether to report to the connect callback or to the reply callback.
     */
    private boolean connected;

    public interface ReplyCallback {
        void onReply(byte[] frame);

        void onFailure(BleException exception);
    }

    public BleConnector(BleDevice bleDevice, BuleListener listener, long timeout) {
        this.bleDevice = bleDevice;
        this.listener = listener;
        this.timeout = timeout;
    }

    /**
     * Posted by both connect and send, and removed on connection, on a full reply or on
     * disconnect. If it runs, fail reports a TimeoutException.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            fail(new TimeoutException());
        }
    };

    public void connect(Context context, BleGattCallback callback) {
        connectCallback = callback;
        callback.onStartConnect();
        handler.postDelayed(timeoutTask, timeout);
        // autoConnect is false, so this is a direct attempt, and the time-out posted above bounds
        // it.
        bleDevice.getDevice().connectGatt(context, false, gattCallback);
    }

    /**
     * Writes the frame and hands the lock's reply frame to the callback.
     */
    public void send(byte[] frame, ReplyCallback callback) {
        replyCallback = callback;
        // Clears bytes left from an earlier reply on the same connection.
        reply.reset();
        packets = BleCmdProtocol.ble_send_command(frame);
        nextPacket = 0;
        handler.postDelayed(timeoutTask, timeout);
        writeNextPacket();
    }

    public void disconnect() {
        handler.removeCallbacks(timeoutTask);
        connected = false;
        // gatt is nulled so that a later STATE_DISCONNECTED callback does not call fail again, and
        // so that writeNextPacket stops.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Adds a notified packet's data to the reply; true once the last packet of the frame came.
     */
    public static boolean gather(ByteArrayOutputStream frame, byte[] packet) {
        // Copies bytes 4 to 18; the caller passes only packets of at least 20 bytes, and byte 19
        // is not copied.
        frame.write(packet, 4, PACKET_DATA);
        int flag = packet[0] & 0xFF;
        return flag == SINGLE_PACKAGE || flag == END_PACKAGE;
    }

    /**
     * The gathered frame without the padding of its last packet: 3 header bytes and the payload.
     */
    public static byte[] trim(byte[] gathered) {
        // Example: 30 gathered bytes with byte 2 equal to 5 give an 8-byte frame, and fewer than 3
        // bytes are kept whole.
        int length = gathered.length < 3 ? gathered.length : Math.min(gathered.length, 3 + (gathered[2] & 0xFF));
        byte[] frame = new byte[length];
        System.arraycopy(gathered, 0, frame, 0, length);
        return frame;
    }

    private void writeNextPacket() {
        // Returns once every slice is written. Example: 40 bytes make 2 packets, and the call
        // after the second does nothing.
        if (gatt == null || packets == null || nextPacket * PACKET_SIZE >= packets.length) {
            return;
        }
        byte[] packet = BleCmdProtocol.subBytes(packets, nextPacket * PACKET_SIZE, PACKET_SIZE);
        // Only one write is in flight at a time, and the next slice goes out from
        // onCharacteristicWrite.
        nextPacket++;
        listener.Send(packet);
        characteristic.setValue(packet);
        if (!gatt.writeCharacteristic(characteristic)) {
            fail(new OtherException("write failed"));
        }
    }

    private void fail(BleException exception) {
        // Read before disconnect, which clears it.
        boolean wasConnected = connected;
        disconnect();
        if (!wasConnected && connectCallback != null) {
            BleGattCallback callback = connectCallback;
            // Cleared before the call, so a second failure cannot report again.
            connectCallback = null;
            callback.onConnectFail(exception);
        } else if (replyCallback != null) {
            ReplyCallback callback = replyCallback;
            replyCallback = null;
            callback.onFailure(exception);
        }
    }

    private void onConnected(BluetoothGatt g) {
        // The connect time-out ends here, and send arms its own.
        handler.removeCallbacks(timeoutTask);
        connected = true;
        BleGattCallback callback = connectCallback;
        connectCallback = null;
        if (callback != null) {
            callback.onConnectSuccess(bleDevice, g, BluetoothGatt.GATT_SUCCESS);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A disconnect before gatt is set, or a connect with a failed status, is left
                    // to the time-out.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        gatt = g;
                        if (!g.discoverServices()) {
                            fail(new OtherException("no services"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                        fail(new OtherException("disconnected"));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Whatever the discovery status, a missing service or write characteristic
                    // fails the connect.
                    BluetoothGattService service = g.getService(java.util.UUID.fromString(UUID.SERVICE_UUID));
                    characteristic = service == null ? null : service.getCharacteristic(java.util.UUID.fromString(UUID.WRITE_UUID));
                    if (characteristic == null || !g.setCharacteristicNotification(characteristic, true)) {
                        fail(new OtherException("no write characteristic"));
                        return;
                    }
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                    // Without the descriptor, the link counts as ready at once.
                    if (descriptor == null) {
                        onConnected(g);
                        return;
                    }
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!g.writeDescriptor(descriptor)) {
                        fail(new OtherException("notifications not enabled"));
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any descriptor write completes the connection, and since onConnected clears
                    // the callback, only the first one counts.
                    onConnected(g);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeNextPacket();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Copied at once, because the characteristic's value can change before the posted
            // runnable runs.
            final byte[] packet = c.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Packets that arrive with no send pending, or that are shorter than 20 bytes,
                    // are dropped.
                    if (replyCallback == null || packet.length < PACKET_SIZE) {
                        return;
                    }
                    // Each accepted packet is reported raw to the listener before it is gathered.
                    listener.get(packet);
                    if (gather(reply, packet)) {
                        handler.removeCallbacks(timeoutTask);
                        ReplyCallback callback = replyCallback;
                        replyCallback = null;
                        callback.onReply(trim(reply.toByteArray()));
                    }
                }
            });
        }
    };
}
