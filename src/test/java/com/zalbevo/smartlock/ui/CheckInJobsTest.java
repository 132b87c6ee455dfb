/*
 * Drives the personal center's check-in, check-in record and about-us screens under Robolectric,
 * against a test backend made by SignIn for tenant T0001 with alice signed in before each test.
 * Most tests open the main screen, move its pager to the fourth page, click an entry there and
 * build the activity that the click started from the captured intent. Results that arrive later
 * are awaited with Settle.until before any assertion runs. The row test skips the screens and
 * builds the record adapter straight from Gson-parsed beans, so it can check each audit status,
 * its text colour and the entry time on a recycled row.
 */
package com.zalbevo.smartlock.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.beans.CheckInRecordBean;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.ui.adapter.CheckInRecordListAdapter;
import com.zalbevo.smartlock.ui.widgets.MCIViewPager;
import com.zalbevo.smartlock.utils.JstoAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal center's check-in, check-in records and about-us jobs against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobsTest {
    /**
     * Backend for tenant T0001, kept so a test can add check-ins before it opens the screen that
     * loads them.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is made first and the sign-in second; if the sign-in is refused, every test
        // fails here at setup.
        backend = SignIn.backend("T0001");
        assertTrue(SignIn.as("alice", "secret"));
    }

    /**
     * Opens the main screen, switches the pager to page 3 (zero-based, so the fourth), clicks the
     * view with the given id and returns the intent that the click started, or null if no activity
     * was started.
     */
    private static Intent openFromPersonalCenter(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MCIViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Runs the main-thread work queued by the page change before the entry is looked up and
        // clicked.
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void checkInPageRecordsTheCheckIn() throws Exception {
        // Built from the captured intent, so the check-in screen gets whatever the personal center
        // put into it.
        final CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, openFromPersonalCenter(R.id.check_in)).setup().get();
        final WebView web = (WebView) checkIn.findViewById(R.id.web_view);
        // The page URL is set only after setup returns, so the test waits until the WebView shadow
        // has recorded one.
        Settle.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1/checkin.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ((JstoAndroid) shadowOf(web).getJavascriptInterface("JstoAndroid")).sendMsg(2, "checked in");
        // The bridge call above, made the way the page script would make it with code 2, must
        // store ischeckedin as true in the userinfo preferences and finish the screen.
        assertTrue(checkIn.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("ischeckedin", false));
        assertTrue(checkIn.isFinishing());
    }

    @Test
    public void checkInRecordsAreListedInOrder() throws Exception {
        // Two check-ins for alice in T0001 and one for T0002; only the first two may be listed,
        // with the row for id 3 and the 2023 date first.
        backend.addCheckIn("alice", "T0001", 7, "3号楼 502", "2024-03-02T09:30:00.123", 2);
        backend.addCheckIn("alice", "T0001", 3, "1号楼 101", "2023-11-20T18:05:09", 1);
        backend.addCheckIn("alice", "T0002", 9, "别处", "2024-01-01T00:00:00", 2);
        final CheckInRecordActivity records = Robolectric.buildActivity(CheckInRecordActivity.class, openFromPersonalCenter(R.id.check_in_record)).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.list_view);
        // The records load after setup, so the test waits until the adapter holds at least one
        // row.
        Settle.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1号楼 101", text(first.findViewById(R.id.structure_name)));
        assertEquals("待审核", text(first.findViewById(R.id.audit_status)));
        // The stored "2023-11-20T18:05:09" is shown with a space in place of the T.
        assertEquals("2023-11-20 18:05:09", text(first.findViewById(R.id.entry_time)));
        // When records exist, the empty-list notice stays hidden.
        assertEquals(View.GONE, records.findViewById(R.id.check_in_record_info).getVisibility());
    }

    @Test
    public void withNoCheckInsTheRecordsScreenSaysSo() throws Exception {
        // Built with no intent and no check-ins on the backend, so the load returns nothing and
        // the notice has to become visible.
        final CheckInRecordActivity records = Robolectric.buildActivity(CheckInRecordActivity.class).setup().get();
        Settle.until(() -> records.findViewById(R.id.check_in_record_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, records.findViewById(R.id.check_in_record_info).getVisibility());
    }

    @Test
    public void recordRowsShowEachStatusAndTheEntryTime() {
        Gson gson = new Gson();
        // Three beans with AuditStatus 1, 2 and 3, and an EntryDate only on the first; its ".5"
        // fraction must not appear in the shown time.
        CheckInRecordBean[] beans = gson.fromJson("[{\"StructureName\":\"a\",\"AuditStatus\":1,\"EntryDate\":\"2024-03-02T09:30:00.5\"},"
                + "{\"StructureName\":\"b\",\"AuditStatus\":2},{\"StructureName\":\"c\",\"AuditStatus\":3}]", CheckInRecordBean[].class);
        Context context = RuntimeEnvironment.getApplication();
        CheckInRecordListAdapter adapter = new CheckInRecordListAdapter(context, R.layout.check_in_record_item, Arrays.asList(beans));
        FrameLayout parent = new FrameLayout(context);
        // Index i holds the expected text and colour for AuditStatus i + 1, so 1 maps to the first
        // text and the yellow rgb(255, 204, 20).
        String[] status = {"待审核", "已审核", "已拒绝"};
        int[] colour = {Color.rgb(255, 204, 20), Color.rgb(25, 151, 9), Color.rgb(211, 8, 8)};
        // row starts as null, and each later getView call gets the previous row back as its
        // convertView, so every pass after the first checks a recycled row.
        View row = null;
        for (int i = 0; i < 3; i++) {
            row = adapter.getView(i, row, parent);
            TextView audit = (TextView) row.findViewById(R.id.audit_status);
            assertEquals(status[i], text(audit));
            assertEquals(colour[i], audit.getCurrentTextColor());
            // a record without an entry time shows none, not what the recycled row showed
            assertEquals(i == 0 ? "2024-03-02 09:30:00" : "", text(row.findViewById(R.id.entry_time)));
        }
    }

    @Test
    public void aboutUsShowsTheVersion() {
        // The about screen is opened from the personal center, and its title and version text are
        // checked as fixed strings.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, openFromPersonalCenter(R.id.about_us)).setup().get();
        assertEquals("关于我们", text(about.findViewById(R.id.title)));
        assertEquals("版本 1.0", text(about.findViewById(R.id.version)));
    }
}
