package com.zalbevo.smartlock.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.example.administrator.bluetest.fvblue.OffalSDK;
import com.example.administrator.bluetest.fvblue.bluemanager.FVBuleManager;
import com.example.administrator.bluetest.fvblue.database.DataBase;
import com.example.administrator.bluetest.fvblue.database.Table;
import com.google.gson.Gson;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.standin.Lock;
import com.zalbevo.smartlock.utils.KeyDataSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unlocking from the unlock tab, with the lock and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobsTest {
    private static final String CUID = "9999999999999999999999999999999999";
    private static final String LOCATION = "1111111111111111111111";
    private static final long HOUR = 3600 * 1000;
    private Backend backend;
    private android.app.Application app;
    private MainActivity main;
    private SharedPreferences pref;
    private KeyDataSave keys;
    private Sensor accelerometer;

    /**
     * A fresh process: the lock SDK is a process-wide singleton.
     */
    public static void freshSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{OffalSDK.class, FVBuleManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        freshSdk();
        backend = SignIn.backend("T0001");
        backend.addDoor("alice", "T0001", 1, "东苑", "/T0001/1/1", "1号楼大门", "ABCDEF123456XY7890");
        assertTrue(SignIn.as("alice", "secret"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        pref = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        keys = new KeyDataSave(app, "keys");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settle.until(() -> keys.getDataList("KeyBeanalice").size() > 0);
    }

    private static Lock lock(String cuid) {
        return Lock.install("FVABCDEF1234567890", "00:11:22:33:44:55", "ABCDEF123456XY7890", cuid, LOCATION);
    }

    private KeyBean choose(boolean share, long start, long end, int times) {
        KeyBean key = keys.getDataList("KeyBeanalice").get(0);
        key.setShare(share);
        key.setStartTime(start);
        key.setEndTime(end);
        key.setShareTimes(times);
        if (share) {
            keys.setDataList("sharekeylistalice", Collections.singletonList(key));
        }
        pref.edit().putString("currentKeyalice", new Gson().toJson(key)).commit();
        return key;
    }

    private String tapUnlock() throws Exception {
        ShadowToast.reset();
        main.findViewById(R.id.unlock).performClick();
        Settle.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private List<KeyBean> shared() {
        return keys.getDataList("sharekeylistalice");
    }

    @Test
    public void unlockOpensTheLockAndUploadsTheRecord() throws Exception {
        Lock lock = lock(CUID);
        choose(false, 0, 0, 0);
        assertEquals("开锁成功", tapUnlock());
        assertEquals(1, lock.done.size());
        final DataBase records = new DataBase(app);
        Settle.until(() -> backend.records().size() == 1 && records.getrows(Table.RecordTable) == 0);
        assertEquals("/T0001/1/1", backend.records().values().iterator().next().get("LocalDirectory").getAsString());
        assertEquals(0, records.getrows(Table.RecordTable));
    }

    @Test
    public void shakingThePhoneUnlocks() throws Exception {
        Lock lock = lock(CUID);
        choose(false, 0, 0, 0);
        ShadowToast.reset();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 3, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 3, 9.8f}).build());
        Settle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lock.done.size());
    }

    @Test
    public void aPhoneWithoutBluetoothSaysSoAndIgnoresShaking() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 3, 9.8f}).build());
        assertEquals(app.getString(R.string.do_not_support_ble), tapUnlock());
    }

    @Test
    public void sharedKeyUsesAreCountedDown() throws Exception {
        lock(CUID);
        long now = System.currentTimeMillis();
        choose(true, now - HOUR, now + HOUR, 2);
        assertEquals("开锁成功", tapUnlock());
        assertEquals(1, shared().get(0).getShareTimes());
        assertEquals(1, new Gson().fromJson(pref.getString("currentKeyalice", ""), KeyBean.class).getShareTimes());
    }

    @Test
    public void aLockThatRefusesTheKey() throws Exception {
        Lock lock = lock("0000000000000000000000000000000000");
        choose(false, 0, 0, 0);
        assertEquals("开锁失败", tapUnlock());
        assertEquals(0, lock.done.size());
    }

    @Test
    public void unlockIsRefusedBeforeTheLockIsAsked() throws Exception {
        assertEquals("请选择钥匙", tapUnlock());

        long now = System.currentTimeMillis();
        choose(true, now + 2 * HOUR + 30000, now + 3 * HOUR, 2);
        assertTrue(tapUnlock().startsWith(app.getString(R.string.key_not_ready_to_be_available) + "2小时"));

        choose(true, now - HOUR, now + HOUR, 0);
        assertEquals("钥匙已失效，请重新选择", tapUnlock());
        assertEquals(0, shared().size());
        assertEquals("", pref.getString("currentKeyalice", "x"));

        choose(true, now - 2 * HOUR, now - HOUR, 3);
        assertEquals("钥匙已失效，请重新选择", tapUnlock());
        assertEquals(0, shared().size());

        choose(false, 0, 0, 0);
        BluetoothAdapter.getDefaultAdapter().disable();
        assertEquals("请打开蓝牙", tapUnlock());
        BluetoothAdapter.getDefaultAdapter().enable();

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(app.getString(R.string.no_gps), tapUnlock());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
