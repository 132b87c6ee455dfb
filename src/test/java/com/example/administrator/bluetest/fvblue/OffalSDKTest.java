/*
 * Exercises the OffalSDK singleton after signing alice in: setUp initialises it on a freshly built
 * activity with the saved token, API URL and tenant, installs one Lock and builds a Key for it.
 * Every listener callback becomes one entry on a shared queue that await drains oldest first.
 * Because unlock, set and reset all queue bare booleans, each test must read answers in exactly
 * the order it made the calls.
 */
package com.example.administrator.bluetest.fvblue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.example.administrator.bluetest.fvblue.Listener.FVListener;
import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.http.State;
import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;
import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.standin.Lock;
import com.zalbevo.smartlock.ui.UnlockJobsTest;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleCmdProtocol;
import com.example.administrator.bluetest.fvblue.database.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock SDK's calls through OffalSDK, set up as MainActivity sets it up, against the lock and
 * backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OffalSDKTest {
    /**
     * Identity the lock is bound to; calls with any other identity get no device info and a failed
     * reset.
     */
    private static final String CUID = "CUSTOMER-0001";
    private Backend backend;
    private Lock lock;
    private Key key;
    /**
     * A successful unlock queues two entries: its result, then its record upload.
     */
    private final LinkedList<Object> results = new LinkedList<>();

    @Before
    public void setUp() throws Exception {
        UnlockJobsTest.freshSdk();
        // Alice's one door, whose serial number matches the lock installed below; the key package
        // test reads this door back.
        backend = SignIn.backend("T0001");
        backend.addDoor("alice", "T0001", 1, "东苑", "/T0001/1/1", "1号楼大门", "ABCDEF123456XY7890");
        // Sign-in must succeed before the token is read below, or the SDK is given an empty token.
        assertTrue(SignIn.as("alice", "secret"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // hosted as MainActivity hosts it, in an activity of its own
        BluetoothAdapter.getDefaultAdapter().enable();
        OffalSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("accessToken", "");
        // Port 21664 matches the answerOnce keys in the upload and key-package tests, so those
        // overrides apply to the SDK's requests.
        OffalSDK.getInstance().setAccessTokenAndUrlAndTenantCode(token, RemoteWebApi.getAbsoluteApiUrl(":21664"), "T0001");
        // Name, MAC, serial number, owner identity and location, in that order; tests read them
        // back from the lock's fields.
        lock = Lock.install("FVABCDEF1234567890", "00:11:22:33:44:55", "ABCDEF123456XY7890", CUID, "Gate-1");
        key = new Key();
        key.DeviceName = lock.name;
        key.SerialNumber = lock.serialNumber;
        key.TenantCode = "T0001";
        key.LocalDirectory = "/T0001/1/1";
        key.PersonnelName = "alice";
        // Each callback queues one value: booleans as given, uploads as "uploaded true" or
        // "uploaded false", absent device info as "none", and a non-zero location State as
        // "failed".
        OffalSDK.getInstance().addFvListener(new FVListener() {
            @Override
            public void onDeviceUnLock(boolean ok) {
                results.add(ok);
            }

            @Override
            public void onRecordReport(boolean uploaded) {
                results.add("uploaded " + uploaded);
            }

            @Override
            public void onGetDeviceList(List<BleDevice> bleDevices) {
                results.add(bleDevices);
            }

            @Override
            public void onSetDeviceInfo(boolean ok) {
                results.add(ok);
            }

            @Override
            public void OnReSetDevice(boolean ok) {
                results.add(ok);
            }

            @Override
            public void onLoadDeviceInfo(DeviceInfo deviceInfo) {
                results.add(deviceInfo == null ? "none" : deviceInfo);
            }

            @Override
            public void onGetKeyPackage(List<Key> keys) {
                results.add(keys);
            }

            @Override
            public void onGetLocation(State state, double... latitudeAndLongitude) {
                // State code 0 is success; the coordinates go in as latitude then longitude.
                results.add(state.Code == 0 ? latitudeAndLongitude : "failed");
            }
        });
    }

    /**
     * Settle gives up after ten seconds and poll then yields null, so a lost answer fails the
     * caller's assertion or dereference rather than hanging.
     */
    private Object await() throws Exception {
        Settle.until(() -> !results.isEmpty());
        return results.poll();
    }

    @Test
    public void deviceListHasTheLocksInRange() throws Exception {
        OffalSDK.getInstance().getDeviceList();
        // Four seconds of looper time, so work the scan posts with a delay can run before the list
        // is awaited.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofSeconds(4));
        List<?> devices = (List<?>) await();
        assertEquals(1, devices.size());
        assertEquals(lock.name, ((BleDevice) devices.get(0)).getKey());
        assertEquals(lock.mac, ((BleDevice) devices.get(0)).getMac());
    }

    @Test
    public void loadSetAndResetTheLock() throws Exception {
        OffalSDK sdk = OffalSDK.getInstance();
        sdk.LoadDeviceInfo(key, CUID);
        DeviceInfo info = (DeviceInfo) await();
        assertEquals("Gate-1", info.DeviceLoacation);
        assertEquals(lock.serialNumber, info.SerialNumber);

        sdk.LoadDeviceInfo(key, "SOMEONE-ELSE");
        assertEquals("none", await());

        // Set is tried by the owner only; the new location is read straight from the lock.
        sdk.setDeviceInfo(key, "Gate-2", CUID);
        assertEquals(true, await());
        assertEquals("Gate-2", lock.location);

        // A stranger's reset fails; the owner's reset succeeds and empties the lock's customer
        // identity.
        sdk.ReSetDevice(key, "SOMEONE-ELSE");
        assertEquals(false, await());
        sdk.ReSetDevice(key, CUID);
        assertEquals(true, await());
        assertEquals("", lock.customerIdentity);
    }

    @Test
    public void twoStepAndImmediateUnlock() throws Exception {
        // UnLock(key) is called with both digests set on the key; the first command the lock
        // completes must be the open-door request.
        key.DevDigest = "ABCDEF123456";
        key.AppDigest = "0123456789abcdef";
        OffalSDK.getInstance().UnLock(key);
        assertEquals(true, await());
        assertEquals("uploaded true", await());
        assertEquals(Integer.valueOf(BleCmdProtocol.REQUEST_OPEN_DOOR), lock.done.get(0));

        // A larger count after ImmediateUnLock shows it wrote to the lock again.
        int written = lock.written.size();
        OffalSDK.getInstance().ImmediateUnLock(key, CUID, "Gate-1");
        assertEquals(true, await());
        assertEquals("uploaded true", await());
        assertTrue(lock.written.size() > written);
        // No installed lock has this name; after eleven seconds of looper time the immediate
        // unlock must report false.
        key.DeviceName = "FV-NOT-IN-RANGE";
        OffalSDK.getInstance().ImmediateUnLock(key, CUID, "Gate-1");
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(false, await());
    }

    @Test
    public void refusedRecordsAreTriedAgainThenDropped() throws Exception {
        // Not the directory of alice's door, /T0001/1/1, so the backend refuses these records.
        key.LocalDirectory = "/T0001/9/9";
        DataBase records = new DataBase(RuntimeEnvironment.getApplication());
        // Each unlock stores one more record and refused records stay: after four unlocks record 4
        // has Count 1 and record 2 Count 3, so Count grows by one per unlock, and record 1, which
        // would reach 4, has been dropped.
        for (int unlock = 1; unlock <= 4; unlock++) {
            OffalSDK.getInstance().UnLock(key, CUID, "Gate-1");
            assertEquals(true, await());
            assertEquals("uploaded true", await());
        }
        assertNull(records.getRecord("1"));
        assertEquals(3, records.getRecord("2").Count);
        assertEquals(1, records.getRecord("4").Count);
    }

    @Test
    public void anEmptyUploadAnswerKeepsTheRecordsForTheNextUpload() throws Exception {
        // Only the next record POST gets an empty 200 body: that upload reports false but keeps
        // the record, so the second unlock sends both and the backend ends with two.
        backend.answerOnce("21664 POST /api/bluetoothaccessrecord", 200, "");
        OffalSDK.getInstance().UnLock(key, CUID, "Gate-1");
        assertEquals(true, await());
        assertEquals("uploaded false", await());
        OffalSDK.getInstance().UnLock(key, CUID, "Gate-1");
        assertEquals(true, await());
        assertEquals("uploaded true", await());
        assertEquals(2, backend.records().size());
    }

    @Test
    public void keyPackageIsKeptOffline() throws Exception {
        OffalSDK.getInstance().getKeyPackage("T0001", "alice");
        List<?> keys = (List<?>) await();
        assertEquals(1, keys.size());
        assertEquals("1号楼大门", ((Key) keys.get(0)).DeviceName);
        assertEquals("alice", ((Key) keys.get(0)).PersonnelName);
        // Read without a callback: the keys kept from the last package, with the door's directory,
        // tenant and serial number.
        List<Key> offline = OffalSDK.getInstance().getOfflineKeyPackage();
        assertEquals("/T0001/1/1", offline.get(0).LocalDirectory);
        assertEquals("T0001", offline.get(0).TenantCode);
        assertEquals("ABCDEF123456XY7890", offline.get(0).SerialNumber);

        // an empty answer is no package: the offline keys stay
        backend.answerOnce("21664 GET /api/userdoors", 200, "");
        OffalSDK.getInstance().getKeyPackage("T0001", "alice");
        assertNull(await());
        assertEquals(1, OffalSDK.getInstance().getOfflineKeyPackage().size());
    }

    @Test
    public void locationWithAndWithoutPermission() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled first; the location is simulated only after the request has been made.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OffalSDK.getInstance().getLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(manager).simulateLocation(fix);
        double[] place = (double[]) await();
        assertEquals(31.2, place[0], 1e-9);
        assertEquals(121.5, place[1], 1e-9);

        // With the permission taken away, the same request must end in a failed State.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OffalSDK.getInstance().getLocation();
        assertEquals("failed", await());
    }
}
