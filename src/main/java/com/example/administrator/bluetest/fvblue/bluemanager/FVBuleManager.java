/*
 * Runs every lock command as an Operation through one pipeline. run finds the device, either from
 * the seen map or by a scan. connect opens a fresh BleConnector, send writes the request and
 * checks each reply with checkFrame, and Operation.done turns the last frame, or null on any
 * failure, into a BuleListener report. Multi-step commands chain by returning another request from
 * next, which reuses the same connection. The singleton's fields hold the shared state: one
 * running scan, one current connector and the seen map of every FV device reported so far, while
 * scan results and scan ends are posted to the main-thread handler.
 */
package com.example.administrator.bluetest.fvblue.bluemanager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.bluemanager.Listener.BuleListener;
import com.example.administrator.bluetest.fvblue.bluemanager.bluetooth.BleConnector;
import com.example.administrator.bluetest.fvblue.bluemanager.callback.BleGattCallback;
import com.example.administrator.bluetest.fvblue.bluemanager.callback.BleScanCallback;
import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.bluemanager.data.BleScanState;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.BleException;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.NotFoundDeviceException;
import com.example.administrator.bluetest.fvblue.bluemanager.exception.OtherException;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleCmdProtocol;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleOfflineProtocol;
import com.google.gson.Gson;
import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;
import com.example.administrator.bluetest.fvblue.http.bean.Key;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lock operations on Bluetooth LE: scan for the lock by its name, connect, send the request
 * frame, check the reply frame, disconnect and report to the BuleListener on the main thread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FVBuleManager {
    private static final String TAG = "FVBuleManager";
    /**
     * Scan length in ms when no device is named, so getDevices reports after this wait.
     */
    public static final long SCAN_TIME = 3000;
    /**
     * Used both as the limit of a named scan and as BleConnector's time-out for connecting and for
     * each reply, in ms.
     */
    public static final long TIMEOUT = 10000;
    /**
     * A scan keeps only advertised names that start with this prefix.
     */
    private static final String DEVICE_PREFIX = "FV";
    private static FVBuleManager instance;

    /**
     * Scan results and scan ends are posted here, so seen, found and scanState change on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps advertised name to device. Every scan adds to it and nothing clears it, so run can
     * reach a lock seen in an earlier scan, and a later sighting of the same name replaces the
     * entry.
     */
    private final Map<String, BleDevice> seen = new LinkedHashMap<>();
    private Context context;
    private BuleListener listener;
    /**
     * Lets stopScan act only on a running scan, and makes results that arrive after a stop get
     * dropped.
     */
    private BleScanState scanState = BleScanState.STATE_IDLE;
    /**
     * Both are kept so that stopScan can hand the system the same callback and cancel the pending
     * end.
     */
    private ScanCallback scanCallback;
    private Runnable scanEnd;
    /**
     * The connection opened most recently: connect replaces it, and finish and destroy disconnect
     * it.
     */
    private BleConnector connector;

    /**
     * What one operation sends, and what it makes of the lock's checked reply frame (null for a failure).
     */
    private abstract static class Operation {
        /**
         * Called once the connection is up, not when the Operation is built.
         */
        abstract byte[] request();

        /**
         * The next request after this reply frame, or null when done.
         */
        byte[] next(byte[] frame, BleDevice device) {
            // Called on every checked reply. Returning a request sends it over the same
            // connection, while returning null disconnects and passes the frame to done.
            return null;
        }

        /**
         * Gets the last checked frame, or null after a failed scan, connection, write or time-out,
         * or after a frame that fails checkFrame.
         */
        abstract void done(byte[] frame);
    }

    /**
     * Lazily builds the one shared manager; synchronized so that two threads cannot each create
     * one.
     */
    public static synchronized FVBuleManager getInstance() {
        if (instance == null) {
            instance = new FVBuleManager();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the activity, for BleConnector.connect.
     */
    public void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    /**
     * Every report goes through this listener without a null check, so set it before the first
     * operation.
     */
    public void setBuleListener(BuleListener buleListener) {
        listener = buleListener;
    }

    /**
     * The two-step unlock: the lock's public key value, then the open-door request signed with it.
     */
    public void UnLock(final Key key) {
        // Step one asks for the public key value, and next turns that reply into step two over the
        // same connection.
        run(key.DeviceName, false, new Operation() {
            @Override
            byte[] request() {
                return BleCmdProtocol.ble_send_request_public_key(key.DevDigest);
            }

            @Override
            byte[] next(byte[] frame, BleDevice device) {
                // Any reply that is not a public-key reply of at least 4 bytes returns null, which
                // ends the chain and goes to done.
                if (frame[1] != BleCmdProtocol.REQUEST_PUBLIC_KEY || frame.length < 4) {
                    return null;
                }
                // Example: a reply whose byte 3 is (byte) 0xC8 passes 200 rather than -56, because
                // of the & 0xFF.
                return BleCmdProtocol.ble_send_request_open_door(key.AppDigest, device.getMac(), frame[3] & 0xFF);
            }

            @Override
            void done(byte[] frame) {
                // True only for an open-door reply with status 0; the key is handed back with the
                // result.
                listener.UnLock(isDone(frame, BleCmdProtocol.REQUEST_OPEN_DOOR), key);
            }
        });
    }

    public void UnLock(Key key, String Customeridentity, String dDeviceLocation) {
        offlineUnLock(key, Customeridentity, dDeviceLocation, false);
    }

    /**
     * As UnLock, but goes straight to a lock that a scan has already seen.
     */
    public void ImmediateUnLock(Key key, String Customeridentity, String dDeviceLocation) {
        offlineUnLock(key, Customeridentity, dDeviceLocation, true);
    }

    private void offlineUnLock(final Key key, final String cuid, final String location, boolean immediate) {
        // With immediate set and key.DeviceName already in seen, the scan is skipped. The request
        // is sent once, so done gets the first checked reply.
        run(key.DeviceName, immediate, new Operation() {
            @Override
            byte[] request() {
                return BleOfflineProtocol.BLEUnLock(location, key.SerialNumber, cuid);
            }

            @Override
            void done(byte[] frame) {
                listener.UnLock(isDone(frame, BleOfflineProtocol.OFFLINE_DEVICE_UNLOCK_COM), key);
            }
        });
    }

    public void Reset(Key key, final String Customeridentity) {
        run(key.DeviceName, false, new Operation() {
            @Override
            byte[] request() {
                return BleOfflineProtocol.BLEDeviceReSet(Customeridentity);
            }

            @Override
            void done(byte[] frame) {
                listener.ReSet(isDone(frame, BleOfflineProtocol.OFFLINE_DEVICE_RESET_COM));
            }
        });
    }

    public void Set(Key key, final String dDeviceLocation, final String Customeridentity) {
        run(key.DeviceName, false, new Operation() {
            @Override
            byte[] request() {
                return BleOfflineProtocol.BLESetDeviceInfo(dDeviceLocation, Customeridentity);
            }

            @Override
            void done(byte[] frame) {
                listener.Set(isDone(frame, BleOfflineProtocol.OFFLINE_SET_DEVICE_INFO_COM));
            }
        });
    }

    public void Load(Key key, final String Customeridentity) {
        run(key.DeviceName, false, new Operation() {
            @Override
            byte[] request() {
                return BleOfflineProtocol.BLELoadDeviceInfo(Customeridentity);
            }

            @Override
            void done(byte[] frame) {
                DeviceInfo info = null;
                // The payload starts after the 3 header bytes, and checkFrame fixed its length at
                // byte 2. Example: byte 2 equal to 40 gives 40 bytes of UTF-8 JSON.
                if (frame != null && frame[1] == BleOfflineProtocol.OFFLINE_LOAD_DEVICE_INFO_COM) {
                    try {
                        info = new Gson().fromJson(new String(frame, 3, frame.length - 3, "UTF-8"), DeviceInfo.class);
                    } catch (Exception e) {
                        Log.e(TAG, "device info unreadable", e);
                    }
                }
                // A null frame, a wrong command or unreadable JSON all reach the listener as a
                // null DeviceInfo.
                listener.Load(info);
            }
        });
    }

    /**
     * Scans for SCAN_TIME and reports every lock seen (its name starts with "FV").
     */
    public void getDevices() {
        // With no name, the scan runs the full SCAN_TIME and ends through scanEnd.
        scan(null, new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    // When the scan cannot start (no adapter, Bluetooth off or no scanner), the
                    // listener still gets an answer, as an empty list.
                    listener.DEVICES(new ArrayList<BleDevice>());
                }
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The list holds this scan's FV devices, one per name, in the order they were
                // seen.
                listener.DEVICES(scanResultList);
            }
        });
    }

    public void destroy() {
        stopScan();
        if (connector != null) {
            connector.disconnect();
            connector = null;
        }
        // Also drops posted scan results and the pending scan end, so a scan cut short here
        // reports nothing.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A reply frame that is whole: its checksum matches the bytes after it. Null otherwise.
     */
    public static byte[] checkFrame(byte[] frame, byte[] request) {
        // Byte 0 is the checksum, byte 1 the command, which must echo the request's, and byte 2
        // the payload length. Example: 5 bytes with byte 2 equal to 2 pass the length test, and
        // with byte 2 equal to 3 they fail.
        if (frame == null || frame.length < 3 || frame.length != 3 + (frame[2] & 0xFF) || frame[1] != request[1]) {
            return null;
        }
        // The checksum is compared as a byte, so only the low 8 bits of calc_checksum's result
        // count.
        return frame[0] == (byte) BleCmdProtocol.calc_checksum(BleCmdProtocol.subBytes(frame, 1, frame.length - 1)) ? frame : null;
    }

    /**
     * True for a checked reply to the command whose status byte is 0.
     */
    private static boolean isDone(byte[] frame, int command) {
        // Status byte 3 equal to 0 means success; a frame of only the 3 header bytes counts as a
        // failure.
        return frame != null && frame[1] == command && frame.length > 3 && frame[3] == 0;
    }

    private void run(final String deviceName, boolean immediate, final Operation operation) {
        BleDevice known = seen.get(deviceName);
        if (immediate && known != null) {
            connect(known, operation);
            return;
        }
        // A new scan stops any running one, and that earlier scan's onScanFinished then never
        // fires.
        scan(deviceName, new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    finish(operation, new OtherException("scan not started"));
                }
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Reads seen rather than the scan's list, so a device seen only in an earlier scan
                // is still connected.
                BleDevice device = seen.get(deviceName);
                if (device == null) {
                    finish(operation, new NotFoundDeviceException());
                } else {
                    connect(device, operation);
                }
            }
        });
    }

    private void connect(final BleDevice device, final Operation operation) {
        if (connector != null) {
            connector.disconnect();
        }
        // The callbacks use current, not the field, so a later connect that replaces the field
        // does not redirect this operation's writes.
        final BleConnector current = new BleConnector(device, listener, TIMEOUT);
        connector = current;
        current.connect(context, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleException exception) {
                finish(operation, exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The request is built now, once the connection and notifications are ready.
                send(current, device, operation.request(), operation);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }
        });
    }

    private void send(final BleConnector current, final BleDevice device, final byte[] request, final Operation operation) {
        current.send(request, new BleConnector.ReplyCallback() {
            @Override
            public void onReply(byte[] frame) {
                // A reply that fails checkFrame becomes null, which skips next and reaches done as
                // a failure.
                byte[] checked = checkFrame(frame, request);
                byte[] next = checked == null ? null : operation.next(checked, device);
                if (next != null) {
                    // Each later step resets the reply buffer and re-arms the time-out inside
                    // BleConnector.send.
                    send(current, device, next, operation);
                    return;
                }
                // The link is closed before done runs, after a success and after a bad frame
                // alike.
                current.disconnect();
                operation.done(checked);
            }

            @Override
            public void onFailure(BleException exception) {
                finish(operation, exception);
            }
        });
    }

    private void finish(Operation operation, BleException exception) {
        Log.e(TAG, "operation failed: " + exception.getCode() + " " + exception.getDescription());
        if (connector != null) {
            connector.disconnect();
        }
        // done(null) makes every listener report a failure: for example, UnLock reports false and
        // Load a null DeviceInfo.
        operation.done(null);
    }

    /**
     * Scans until the named device is seen, or for SCAN_TIME when none is named.
     */
    private void scan(final String name, final BleScanCallback callback) {
        // Only one scan runs at a time: any running scan is stopped and its end cancelled.
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        // A fresh list per scan, used for de-duplication and for the finish report, while seen
        // keeps the longer history.
        final List<BleDevice> found = new ArrayList<>();
        scanEnd = new Runnable() {
            @Override
            public void run() {
                stopScan();
                callback.onScanFinished(found);
            }
        };
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String deviceName = result.getDevice().getName();
                        // Dropped here are results after a stop, unnamed devices, names without
                        // the FV prefix, and names already in this scan.
                        if (scanState != BleScanState.STATE_SCANNING || deviceName == null || !deviceName.startsWith(DEVICE_PREFIX) || seenIn(found, deviceName)) {
                            return;
                        }
                        BleDevice device = new BleDevice(result.getDevice());
                        seen.put(deviceName, device);
                        found.add(device);
                        callback.onScanning(device);
                        // The named device ends the scan at once: the timed end is cancelled and
                        // run directly. With name null this never matches.
                        if (deviceName.equals(name)) {
                            handler.removeCallbacks(scanEnd);
                            scanEnd.run();
                        }
                    }
                });
            }
        };
        // Set before startScan, so the first posted result already sees a running scan.
        scanState = BleScanState.STATE_SCANNING;
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        // Example: getDevices waits 3000 ms, while a named scan waits up to 10000 ms unless its
        // device shows up sooner.
        handler.postDelayed(scanEnd, name == null ? SCAN_TIME : TIMEOUT);
    }

    private static boolean seenIn(List<BleDevice> devices, String name) {
        for (BleDevice device : devices) {
            // Matches by advertised name, so two locks with the same name count once.
            if (name.equals(device.getKey())) {
                return true;
            }
        }
        return false;
    }

    private void stopScan() {
        // Does nothing unless a scan is running, so scan and destroy can call it unconditionally.
        if (scanState == BleScanState.STATE_SCANNING) {
            scanState = BleScanState.STATE_IDLE;
            handler.removeCallbacks(scanEnd);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }
}
