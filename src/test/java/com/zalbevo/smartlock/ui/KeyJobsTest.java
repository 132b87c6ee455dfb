/*
 * Runs the key screens as alice against a test backend for tenant T0001 that also holds bob, with
 * one door for each user. Keys the app fetches are read back through KeyDataSave under
 * "KeyBeanalice" and received shared keys under "sharekeylistalice". The current key is stored as
 * a Gson string in the userinfo preferences under "currentKeyalice". Waits go through
 * Settle.until, mostly on a toast plus a condition, and ShadowToast is reset before each action so
 * an older toast is not taken as its answer. Request traffic is checked through the BASE_CLIENT
 * log and through one direct HTTP call to the backend's share-key path.
 */
package com.zalbevo.smartlock.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.services.CheckShareKeyAvailbleService;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.utils.KeyDataSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The key jobs, run as their user would against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyJobsTest {
    /**
     * One hour in milliseconds (3,600,000); share windows are built as now plus or minus multiples
     * of it.
     */
    private static final long HOUR = 3600 * 1000;
    private Backend backend;
    private Context app;
    /**
     * Opens the same "keys" store the app writes its key lists to, so tests can read those lists
     * directly.
     */
    private KeyDataSave keys;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        backend = SignIn.backend("T0001");
        // bob is a second user in the same tenant and the one who shares keys with alice; alice
        // starts with door /T0001/1/1 and bob with /T0001/2/1.
        backend.addUser("bob", "13800000002", "secret", "Bob", "T0001");
        backend.addDoor("alice", "T0001", 1, "东苑", "/T0001/1/1", "1号楼大门", "ABCDEF123456XY7890");
        backend.addDoor("bob", "T0001", 2, "西苑", "/T0001/2/1", "2号楼大门", "ABCDEF654321XY0987");
        app = RuntimeEnvironment.getApplication();
        keys = new KeyDataSave(app, "keys");
        pref = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        assertTrue(SignIn.as("alice", "secret"));
    }

    /**
     * Kept in a field so that a test can later deliver a new intent to the activity it is already
     * running.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openMain(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Setup returns before the keys arrive, so this waits until alice's list has an entry;
        // openMain therefore returns only when the backend holds at least one door for alice.
        Settle.until(() -> keys.getDataList("KeyBeanalice").size() > 0);
        return controller.get();
    }

    /**
     * Returns the latest toast's text once a toast exists and done also returns true; the caller
     * has to reset ShadowToast first, or an earlier toast ends the wait.
     */
    private String toastWhen(final java.util.concurrent.Callable<Boolean> done) throws Exception {
        Settle.until(() -> ShadowToast.getLatestToast() != null && done.call());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The pull-down's end: SwipeRefreshLayout calls its listener once its spinner animation has run,
     * which takes a drawn screen; the listener is called here in its place.
     */
    static void pullDown(View view) {
        try {
            // mListener is a private field of SwipeRefreshLayout, so this helper depends on that
            // field name in the support library; if the field is missing or cannot be read, the
            // test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The shared keys alice has received, as the app stored them.
     */
    private List<KeyBean> shared() {
        return keys.getDataList("sharekeylistalice");
    }

    @Test
    public void keyListIsFetchedAndRefreshedByPullingDown() throws Exception {
        MainActivity main = openMain(null);
        assertEquals("1号楼大门", keys.getDataList("KeyBeanalice").get(0).getDeviceName());

        // A second door for alice; the refresh counts only once her stored list holds two keys and
        // the success toast has appeared.
        backend.addDoor("alice", "T0001", 1, "东苑", "/T0001/1/2", "1号楼后门", "ABCDEF123457XY7891");
        ShadowToast.reset();
        pullDown(main.findViewById(R.id.swipe_refresh));
        assertEquals("更新钥匙成功", toastWhen(() -> keys.getDataList("KeyBeanalice").size() == 2));

        // After backend.reset() the same pull-down has to end with the failure toast.
        backend.reset();
        ShadowToast.reset();
        pullDown(main.findViewById(R.id.swipe_refresh));
        assertEquals("更新钥匙失败", toastWhen(() -> true));
    }

    @Test
    public void anotherAppCanNotSendToTheMainScreen() throws Exception {
        MainActivity main = openMain(null);
        TextView community = (TextView) main.findViewById(R.id.community_info);
        String shown = community.getText().toString();
        // Installing a second package gives a Context whose broadcasts come from another app, not
        // from this one.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Context otherApp = app.createPackageContext(other.packageName, 0);
        // The log is cleared so that requests() sees only what the following broadcasts cause.
        ShadowLog.clear();
        // Each foreign broadcast uses one of the actions the main screen answers when the app
        // sends it.
        otherApp.sendBroadcast(new Intent("action.sharekey").putExtra("result", "FOREIGN1"));
        otherApp.sendBroadcast(new Intent("refresh keys"));
        otherApp.sendBroadcast(new Intent("action.community").putExtra("community", "别处"));
        shadowOf(main.getMainLooper()).idle();
        // The community text is unchanged and no key or share-key request was logged, so all three
        // broadcasts were ignored.
        assertEquals(shown, community.getText().toString());
        assertEquals("", requests());
        // the app's own broadcast still gets through
        ShadowToast.reset();
        main.sendBroadcast(new Intent("refresh keys"));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(requests().contains("/api/userdoors"));
        // Waits for the refresh's toast so the request ends inside this test.
        toastWhen(() -> true);
    }

    /** The requests of the key and share-key jobs that the app has made since the log was cleared. */
    private static String requests() {
        // Only messages that name the key or share-key paths are kept, joined with no separator,
        // so an empty result means no such request was made.
        StringBuilder made = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BASE_CLIENT")) {
            if (item.msg.contains("/api/userdoors") || item.msg.contains("/api/sharekey")) {
                made.append(item.msg);
            }
        }
        return made.toString();
    }

    @Test
    public void chosenKeyBecomesCurrentOnTheUnlockTab() throws Exception {
        MainActivity main = openMain(null);
        // The key button starts the chooser for a result; its request intent is passed on to the
        // chooser and later used to hand the result back to main.
        main.findViewById(R.id.my_key_bt).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ChooseKeyActivity choose = Robolectric.buildActivity(ChooseKeyActivity.class, open).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.list_view);
        // alice has one key of her own and no shared keys yet, so the list has one row.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(choose.isFinishing());
        // Delivers the result code and intent that the chooser set, as main's answer to that
        // request.
        shadowOf(main).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        shadowOf(main.getMainLooper()).idle();
        // The unlock tab's text is the key's community and door name, after a leading space and
        // before a fixed suffix.
        assertEquals(" 东苑1号楼大门 蓝牙版", ((TextView) main.findViewById(R.id.community_info)).getText().toString());
        assertEquals("1号楼大门", new Gson().fromJson(pref.getString("currentKeyalice", ""), KeyBean.class).getDeviceName());
    }

    @Test
    public void withNoKeysTheChooseScreenSaysSo() {
        // The main screen never ran, so no key list was stored, and the empty notice is shown in
        // place of the list.
        ChooseKeyActivity choose = Robolectric.buildActivity(ChooseKeyActivity.class).setup().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_key_info).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.list_view).getVisibility());
    }

    /**
     * Sends a share code as the scan broadcast, the way a scan result arrives, and returns the
     * text of the toast that answers it.
     */
    private String receive(MainActivity main, String code) throws Exception {
        ShadowToast.reset();
        Intent scan = new Intent("action.sharekey");
        scan.putExtra("result", code);
        main.sendBroadcast(scan);
        return toastWhen(() -> true);
    }

    @Test
    public void sharedKeyReceivedByLinkScanAndNewIntent() throws Exception {
        long now = System.currentTimeMillis();
        // bob shares his door from an hour ago until an hour from now with 3 uses, and the app is
        // opened through the share link for that code.
        String code = backend.share("bob", "/T0001/2/1", now - HOUR, now + HOUR, 3);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AuthorizationActivity.SHARE_LINK + code));
        MainActivity main = openMain(link);
        assertEquals(app.getString(R.string.get_share_key_sucessfully), toastWhen(() -> shared().size() == 1));
        KeyBean key = shared().get(0);
        assertEquals("2号楼大门", key.getDeviceName());
        assertTrue(key.isShare());
        assertEquals(3, key.getShareTimes());
        // The end time is kept exactly, and the received key also becomes the current key,
        // compared with KeyBean equality.
        assertEquals(now + HOUR, key.getEndTime());
        assertEquals(key, new Gson().fromJson(pref.getString("currentKeyalice", ""), KeyBean.class));

        // An unknown code gets the fail message, and a code whose window closed an hour ago gets
        // the invalid-key message.
        assertEquals(app.getString(R.string.get_share_key_fail), receive(main, "NOSUCHCODE"));
        String expired = backend.share("bob", "/T0001/2/1", now - 2 * HOUR, now - HOUR, 3);
        assertEquals(app.getString(R.string.key_invalid), receive(main, expired));

        // bob now shares a door that alice already owns; delivered to the running screen through
        // newIntent, it is refused as already present, and the shared list stays at one.
        backend.addDoor("bob", "T0001", 1, "东苑", "/T0001/1/1", "1号楼大门", "ABCDEF123456XY7890");
        String own = backend.share("bob", "/T0001/1/1", now, now + HOUR, 1);
        ShadowToast.reset();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AuthorizationActivity.SHARE_LINK + own)));
        assertEquals(app.getString(R.string.key_already_exist), toastWhen(() -> true));
        assertEquals(1, shared().size());

        // A newer share of the same door replaces the stored one and is not added beside it: the
        // list stays at one, with the later start time and 5 uses.
        String later = backend.share("bob", "/T0001/2/1", now + HOUR, now + 2 * HOUR, 5);
        assertEquals(app.getString(R.string.get_share_key_sucessfully), receive(main, later));
        assertEquals(1, shared().size());
        assertEquals(now + HOUR, shared().get(0).getStartTime());
        assertEquals(5, shared().get(0).getShareTimes());
    }

    @Test
    public void refreshKeepsTheSharedCurrentKeyAndListsEachKeyOnce() throws Exception {
        long now = System.currentTimeMillis();
        // After a refresh, the shared door stays current, alice's own list holds one key and the
        // shared list one, and the chooser shows both of them, two rows.
        String code = backend.share("bob", "/T0001/2/1", now, now + HOUR, 3);
        MainActivity main = openMain(new Intent(Intent.ACTION_VIEW, Uri.parse(AuthorizationActivity.SHARE_LINK + code)));
        Settle.until(() -> shared().size() == 1);
        main.sendBroadcast(new Intent("refresh keys"));
        ShadowToast.reset();
        toastWhen(() -> true);
        assertEquals(1, keys.getDataList("KeyBeanalice").size());
        assertEquals(1, shared().size());
        assertEquals("2号楼大门", new Gson().fromJson(pref.getString("currentKeyalice", ""), KeyBean.class).getDeviceName());
        ChooseKeyActivity choose = Robolectric.buildActivity(ChooseKeyActivity.class).setup().get();
        assertEquals(2, ((ListView) choose.findViewById(R.id.list_view)).getAdapter().getCount());

        // Once alice owns /T0001/2/1 herself, a refresh drops the shared copy, leaving no shared
        // keys and two keys of her own, so that door is listed only once.
        backend.addDoor("alice", "T0001", 2, "西苑", "/T0001/2/1", "2号楼大门", "ABCDEF654321XY0987");
        ShadowToast.reset();
        main.sendBroadcast(new Intent("refresh keys"));
        toastWhen(() -> true);
        assertEquals(0, shared().size());
        assertEquals(2, keys.getDataList("KeyBeanalice").size());
    }

    @Test
    public void shareTheCurrentKeyAndHearWhenItIsTaken() throws Exception {
        // With no current key chosen yet, the share screen shows its hint toast during setup.
        ShadowToast.reset();
        Robolectric.buildActivity(AuthorizationActivity.class).setup();
        assertEquals("请先选择钥匙", ShadowToast.getTextOfLatestToast());

        MainActivity main = openMain(null);
        // Sets the current key straight in the preferences to alice's own first key.
        pref.edit().putString("currentKeyalice", new Gson().toJson(keys.getDataList("KeyBeanalice").get(0))).commit();
        main.findViewById(R.id.authorize_unlock).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Robolectric does not bind services by itself; this registers the service's binder so the
        // share screen's bindService call to CheckShareKeyAvailbleService connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckShareKeyAvailbleService.class),
                Robolectric.setupService(CheckShareKeyAvailbleService.class).onBind(null));
        final AuthorizationActivity share = Robolectric.buildActivity(AuthorizationActivity.class, open).setup().get();
        ((EditText) share.findViewById(R.id.share_times)).setText("2");
        ((EditText) share.findViewById(R.id.share_hours)).setText("24");
        share.findViewById(R.id.commit).performClick();
        // Waits until the backend holds a code made by alice and the share button is shown.
        Settle.until(() -> !backend.shareCodes("alice").isEmpty() && share.findViewById(R.id.share).getVisibility() == View.VISIBLE);
        String code = backend.shareCodes("alice").get(0);
        String shown = ((TextView) share.findViewById(R.id.share_code)).getText().toString();
        assertTrue(shown.contains(AuthorizationActivity.SHARE_LINK + code));

        share.findViewById(R.id.share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT is an ACTION_SEND whose text
        // carries the code as refer=.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("refer=" + code));

        ShadowToast.reset();
        // bob takes the code through a plain HTTP call outside the app; the open share screen then
        // has to tell alice that the code is taken or expired.
        assertEquals(200, get("/api/sharekey/" + code + "/bob"));
        assertEquals("分享码已被领取或已失效", toastWhen(() -> true));
    }

    /**
     * Returns the HTTP status of a GET on the API URL that RemoteWebApi builds from the path; the
     * connection is closed in every case.
     */
    private static int get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RemoteWebApi.getAbsoluteApiUrl(path)).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
