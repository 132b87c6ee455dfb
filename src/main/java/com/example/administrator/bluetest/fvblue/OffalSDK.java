/*
 * Singleton facade that wires BLE operations, location lookup, local storage and HTTP reporting
 * into one FVListener event stream. init builds the storage, Bluetooth manager and location
 * manager and attaches the private listeners, so it must run before any other call. Public methods
 * hand BLE work to FVBuleManager, whose results come back through buleListener. Each unlock result
 * is stored as a Record and, when a network is present, uploaded by RecordReport;
 * httpRequestCallback then deletes the record or counts a retry. Key packages fetched per tenant
 * replace the stored keys, and every event is fanned out to the registered listeners.
 */
package com.example.administrator.bluetest.fvblue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.Listener.FVListener;
import com.example.administrator.bluetest.fvblue.bluemanager.FVBuleManager;
import com.example.administrator.bluetest.fvblue.bluemanager.Listener.BuleListener;
import com.example.administrator.bluetest.fvblue.bluemanager.data.BleDevice;
import com.example.administrator.bluetest.fvblue.database.DataBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.example.administrator.bluetest.fvblue.http.HttpException;
import com.example.administrator.bluetest.fvblue.http.HttpRequestCallback;
import com.example.administrator.bluetest.fvblue.http.HttpRequestUtil;
import com.example.administrator.bluetest.fvblue.http.NetUtil;
import com.example.administrator.bluetest.fvblue.http.State;
import com.example.administrator.bluetest.fvblue.http.bean.DeviceInfo;
import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.example.administrator.bluetest.fvblue.http.bean.Record;
import com.example.administrator.bluetest.fvblue.http.bean.RecordResponse;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.example.administrator.bluetest.fvblue.http.timeUtil;
import com.example.administrator.bluetest.fvblue.locationmanager.LocationManager;
import com.example.administrator.bluetest.fvblue.locationmanager.configuration.Configurations;
import com.example.administrator.bluetest.fvblue.locationmanager.listener.LocationListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OffalSDK {
    /**
     * Created lazily by getInstance and kept after destroy, so later getInstance calls return the
     * same object.
     */
    private static OffalSDK offalSDK;
    private Context context;
    /**
     * Every fan-out loop below skips null entries; listeners are called in the order they were
     * added.
     */
    private List<FVListener> fvListeners = new ArrayList<>();
    private Gson gson;
    private DataBase dataBase;
    private HttpRequestUtil httpRequestUtil = null;
    private LocationManager locationManager;
    private FVBuleManager fvBuleManager;
    /**
     * Retry limit for records the server rejects with Code -1. A record's stored Count goes
     * 0→1→2→3 on successive rejections, and a rejection arriving at Count 3 deletes it.
     */
    private final int MaxReportCount = 3;

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists, and
     * the second check stops two threads from each creating one.
     */
    public static OffalSDK getInstance() {
        if (offalSDK == null) {
            synchronized (OffalSDK.class) {
                if (offalSDK == null)
                    offalSDK = new OffalSDK();
            }
        }
        return offalSDK;
    }

    /**
     * Keeps the application context rather than the activity; only FVBuleManager.init and the
     * location builder receive the activity itself.
     */
    public void init(Activity a) {
        context = a.getApplication();
        gson = new Gson();
        dataBase = new DataBase(a.getApplication());
        fvBuleManager = FVBuleManager.getInstance();
        fvBuleManager.init(a);
        fvBuleManager.setBuleListener(buleListener);
        httpRequestUtil = HttpRequestUtil.getInstance();
        String tips;
        // getIdentifier returns 0 when the app defines no OpenGPS string, and in that case the
        // built-in prompt text is used.
        int id = a.getResources().getIdentifier("OpenGPS", "string", a.getPackageName());
        if (id == 0)
            tips = "你介意打开GPS吗?";
        else
            tips = a.getResources().getString(id);
        locationManager = new LocationManager.Builder(a.getApplication())
                .configuration(Configurations.defaultConfiguration("OpenGPS", tips))
                .activity(a)
                .notify(locationListener)
                .build();
    }

    /**
     * Stored per tenant code; getUrl and getAccessToken later look these up by the same code.
     */
    public void setAccessTokenAndUrlAndTenantCode(String accessToken, String url, String tenantCode) {
        dataBase.setDataInfo(tenantCode, url, accessToken);
    }

    public void addFvListener(FVListener fvListener) {
        fvListeners.add(fvListener);
    }

    public void removeFvListener(FVListener fvListener) {
        fvListeners.remove(fvListener);
    }

    /**
     * The result arrives asynchronously through buleListener.UnLock, which also records and
     * reports it.
     */
    public void UnLock(Key key) {
        fvBuleManager.UnLock(key);
    }

    public void UnLock(Key key, String Customeridentity, String dDeviceLocation) {
        fvBuleManager.UnLock(key, Customeridentity, dDeviceLocation);
    }

    public void ImmediateUnLock(Key key, String Customeridentity, String dDeviceLocation) {
        fvBuleManager.ImmediateUnLock(key, Customeridentity, dDeviceLocation);
    }

    /**
     * The device list is delivered later through buleListener.DEVICES to each listener's
     * onGetDeviceList.
     */
    public void getDeviceList() {
        fvBuleManager.getDevices();
    }

    /**
     * The result comes back through locationListener as onGetLocation, with code 0 and coordinates
     * on success and code 1 on failure.
     */
    public void getLocation() {
        locationManager.get();
    }

    public void ReSetDevice(Key key, String Customeridentity) {
        fvBuleManager.Reset(key, Customeridentity);
    }

    /**
     * The ready flag works as a busy guard, so only one upload is in flight at a time. It is
     * cleared here and set again on every early return, and by the callback once the upload
     * succeeds or fails. Only the first tenant from group() is sent per call: with pending records
     * for tenants A and B, A's records are posted and B's wait for a later call.
     */
    private void RecordReport() {
        if (!dataBase.getReady())
            return;
        dataBase.setReady(false);
        List<String> tenantCodeGroup = dataBase.group();
        if (tenantCodeGroup.size() == 0) {
            dataBase.setReady(true);
            return;
        }
        String tenantCode = tenantCodeGroup.get(0);
        List<Record> records = dataBase.viewPreson(tenantCode);
        if (records == null) {
            dataBase.setReady(true);
            return;
        }
        String value = gson.toJson(records);
        // The stored records go as one JSON array in the POST body.
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), value);
        Map<String, String> data = new ArrayMap<>();
        // The action tag comes back with the response and routes it in httpRequestCallback.
        data.put("action", "RecordUpLoadAction");
        String url = dataBase.getUrl(tenantCode);
        if (url == null) {
            dataBase.setReady(true);
            return;
        }
        httpRequestUtil.postRequest(context, url + "/api/BluetoothAccessRecord", params, "Bearer " + dataBase.getAccessToken(tenantCode), httpRequestCallback, data);
    }

    public void getKeyPackage(@NonNull String tenantCode, String PersonnelName) {
        // A tenant with no stored URL gets no key package, as when the request fails.
        String url = dataBase.getUrl(tenantCode);
        if (url == null) {
            httpRequestCallback.onFailure(null, new HttpException(0, "KeyPackageAction"));
            return;
        }
        // The tenant code is also sent as a query parameter on the user-doors endpoint.
        url += "/api/userdoors?tenantcode=" + tenantCode;
        Map<String, String> data = new ArrayMap<>();
        // The data map carries tenantCode and PersonnelName through to onResponse, which stamps
        // them on every returned key.
        data.put("action", "KeyPackageAction");
        data.put("tenantCode", tenantCode);
        data.put("PersonnelName", PersonnelName);
        httpRequestUtil.getRequest(context, url, dataBase.getAccessToken(tenantCode), httpRequestCallback, data);
    }

    /**
     * Returns the keys last written by a successful KeyPackageAction response, so it works without
     * a network.
     */
    public List<Key> getOfflineKeyPackage() {
        return dataBase.getKeys();
    }

    /**
     * The outcome arrives through buleListener.Set as onSetDeviceInfo.
     */
    public void setDeviceInfo(Key key, String dDeviceLocation, String Customeridentity) {
        fvBuleManager.Set(key, dDeviceLocation, Customeridentity);
    }

    /**
     * Turns FVBuleManager events into FVListener calls; for unlocks it also writes an access
     * record.
     */
    private BuleListener buleListener = new BuleListener() {
        @Override
        public void UnLock(boolean s, Key key) {
            // One record is built for each unlock attempt, success or failure, stamped with the
            // key's person, tenant and directory and the current time.
            Record record = new Record();
            record.PersonnelName = key.PersonnelName;
            record.tenantCode = key.TenantCode;
            record.LocalDirectory = key.LocalDirectory;
            record.OpenDoorTime = timeUtil.getTime();
            record.AccessWay = 29;
            if (s) {
                for (int i = 0; i < fvListeners.size(); i++) {
                    if (fvListeners.get(i) != null)
                        fvListeners.get(i).onDeviceUnLock(true);
                }
                record.AccessResult = 1;
            } else {
                for (int i = 0; i < fvListeners.size(); i++) {
                    if (fvListeners.get(i) != null)
                        fvListeners.get(i).onDeviceUnLock(false);
                }
                record.AccessResult = 0;
            }
            // The record is stored before any upload, so it survives when offline. An upload is
            // tried only when getNetWorkState does not return -1.
            dataBase.intoRecord(record);
            if (NetUtil.getNetWorkState(context) != -1)
                RecordReport();
        }

        @Override
        public void DEVICES(List<BleDevice> devices) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).onGetDeviceList(devices);
            }
        }

        @Override
        public void ReSet(boolean s) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).OnReSetDevice(s);
            }
        }

        @Override
        public void Load(DeviceInfo deviceInfo) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).onLoadDeviceInfo(deviceInfo);
            }
        }

        @Override
        public void Set(boolean b) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).onSetDeviceInfo(b);
            }
        }

        @Override
        public void get(byte[] bytes) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).get(bytes);
            }
        }

        @Override
        public void Send(byte[] bytes) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).send(bytes);
            }
        }
    };

    /**
     * The loaded device info arrives through buleListener.Load as onLoadDeviceInfo.
     */
    public void LoadDeviceInfo(Key key, String Customeridentity) {
        fvBuleManager.Load(key, Customeridentity);
    }

    private LocationListener locationListener = new LocationListener() {
        //获取定位成功的回调
        @Override
        public void onLocationChanged(Location location) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).onGetLocation(new State.Builder()
                            .setCode(0)
                            .setMSG("定位成功")
                            .build(), location.getLatitude(), location.getLongitude());
            }
        }

        //获取定位失败的回调
        @Override
        public void onLocationFailed(int type) {
            for (int i = 0; i < fvListeners.size(); i++) {
                if (fvListeners.get(i) != null)
                    fvListeners.get(i).onGetLocation(new State.Builder()
                            .setCode(1)
                            .setMSG("fail")
                            .build());
            }
        }

        //检测进程是否被系统杀的回调
        @Override
        public void onProcessTypeChanged(int processType) {
            // Only process type 1 is reported, as a location failure; other values are ignored.
            if (processType == 1) {
                for (int i = 0; i < fvListeners.size(); i++) {
                    if (fvListeners.get(i) != null)
                        fvListeners.get(i).onGetLocation(new State.Builder()
                                .setCode(1)
                                .setMSG("fail")
                                .build());
                }
            }
        }

        // The remaining location callbacks are deliberately empty.
        @Override
        public void onPermissionGranted(boolean alreadyHadPermission) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private HttpRequestCallback httpRequestCallback = new HttpRequestCallback<String>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onResponse(String response, Map<String, String> data) {
            // data must contain an action key, because switching on a null String throws
            // NullPointerException.
            switch (data.get("action")) {
                case "RecordUpLoadAction":
                    // A null or empty body is settled as a failed upload; its records stay stored.
                    if (response != null && !response.isEmpty()) {
                        Type type = new TypeToken<ArrayList<RecordResponse>>() {
                        }.getType();
                        List<RecordResponse> recordResponses = gson.fromJson(response, type);
                        // Each response entry settles one stored record by EventID. Any code other
                        // than -1 deletes it, and -1 increments its Count until MaxReportCount.
                        for (RecordResponse r : recordResponses) {
                            if (r.Code != -1)
                                dataBase.delete(r.EventID);
                            else {
                                Record record = dataBase.getRecord(r.EventID);
                                if (record.Count >= MaxReportCount)
                                    dataBase.delete(r.EventID);
                                else
                                    dataBase.update(r.EventID, record.Count + 1);
                            }
                        }
                        // Ready is set only after every entry is processed, so a new RecordReport
                        // cannot read records that are still being updated.
                        dataBase.setReady(true);
                        for (int i = 0; i < fvListeners.size(); i++) {
                            if (fvListeners.get(i) != null)
                                fvListeners.get(i).onRecordReport(true);
                        }
                    } else {
                        onFailure(null, new HttpException(0, "RecordUpLoadAction"));
                    }
                    break;
                case "KeyPackageAction":
                    String PersonnelName = data.get("PersonnelName");
                    String TenantCode = data.get("tenantCode");
                    Type type = new TypeToken<ArrayList<Key>>() {
                    }.getType();
                    List<Key> KeyPackage = gson.fromJson(response, type);
                    if (KeyPackage == null) {// a null or empty body: the stored keys stay
                        onFailure(null, new HttpException(0, "KeyPackageAction"));
                        break;
                    }
                    // Keys are stamped from the request's data map before storage, so later
                    // lookups by tenant or person see the values used for the request.
                    for (int i = 0; i < KeyPackage.size(); i++) {
                        KeyPackage.get(i).TenantCode = TenantCode;
                        KeyPackage.get(i).PersonnelName = PersonnelName;
                    }
                    // deleteKeys runs before intoKeys, so the new package replaces what deleteKeys
                    // clears instead of being added to it.
                    dataBase.deleteKeys();
                    dataBase.intoKeys(KeyPackage);
                    for (int i = 0; i < fvListeners.size(); i++) {
                        if (fvListeners.get(i) != null)
                            fvListeners.get(i).onGetKeyPackage(KeyPackage);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Call call, HttpException e) {
            // Besides HTTP failures, this is also called directly with a null call and code 0 by
            // getKeyPackage and onResponse.
            Log.e("e", "code = " + e.getCode());
            switch (e.getAction()) {
                case "RecordUpLoadAction":
                    // Records are left untouched, so they are sent again on the next RecordReport;
                    // restoring ready is what allows that call.
                    dataBase.setReady(true);
                    for (int i = 0; i < fvListeners.size(); i++) {
                        if (fvListeners.get(i) != null)
                            fvListeners.get(i).onRecordReport(false);
                    }
                    break;
                case "KeyPackageAction":
                    for (int i = 0; i < fvListeners.size(); i++) {
                        if (fvListeners.get(i) != null)
                            fvListeners.get(i).onGetKeyPackage(null);
                    }
                    break;
            }
        }
    };

    /**
     * Nulls gson, so any HTTP callback arriving after destroy would fail; init must be called
     * again before reuse.
     */
    public void destroy() {
        gson = null;
        locationManager.onDestroy();
        fvBuleManager.destroy();
        dataBase.destroy();
        // Listeners are cleared last, so an event arriving after destroy reaches no one.
        fvListeners.clear();
    }
}
