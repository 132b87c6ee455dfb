/*
 * Tests the city and community picker that reads the app's SQLite database "mci.db". Rows are
 * written straight through MCIDatabaseOpenHelper before the activity is built. The single test
 * then checks the city list with its letter headers, the side letter index, the move into a city's
 * communities and back, and the result returned once a community is picked.
 */
package com.zalbevo.smartlock.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevo.smartlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Writes one row whose name goes in the column that shares the table's name; for a city,
     * city_id is its own id, and for a community it is the id of the city it belongs to.
     */
    private static void row(SQLiteDatabase db, String table, String name, String letter, int cityId) {
        ContentValues values = new ContentValues();
        values.put(table, name);
        values.put("letter", letter);
        values.put("city_id", cityId);
        db.insert(table, null, values);
    }

    /**
     * Sends one touch event at x = 5 and the given y, with the same down and event time.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    /**
     * Measures and lays out the list at its current size so rows for the current adapter exist as
     * children, then clicks the community view inside the row; the child index is the position
     * minus the first visible position.
     */
    private static void clickRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.community).performClick();
    }

    @Test
    public void citiesByLetterThenCommunitiesAndBack() {
        SQLiteDatabase db = new MCIDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "mci.db", null, 1).getWritableDatabase();
        row(db, "city", "上海", "s", 2);
        row(db, "city", "北京", "b", 1);
        row(db, "city", "深圳", "s", 3);
        row(db, "city", "广州", "g", 4);
        row(db, "community", "陆家嘴", "l", 2);
        row(db, "community", "徐家汇", "x", 2);
        row(db, "community", "福田", "f", 3);

        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.cites);
        TextView title = (TextView) activity.findViewById(R.id.title);
        TextView letterBox = (TextView) activity.findViewById(R.id.letter_box);
        // The cities are ordered by letter: b 北京, g 广州, s 上海, s 深圳; a letter header shows only on
        // the first row of each letter, so row 3 hides its own.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("北京", ((TextView) list.getChildAt(0).findViewById(R.id.community)).getText().toString());
        assertEquals("b", ((TextView) list.getChildAt(0).findViewById(R.id.letter)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.letter).getVisibility());

        View letters = activity.findViewById(R.id.letter_view);
        // y = height × 19.5 / 27 is the middle of band 19 (zero-based) when the height is split
        // into 27 equal bands; that band shows "S" and scrolls to position 2, the first city under
        // s.
        touch(letters, MotionEvent.ACTION_DOWN, letters.getHeight() * (19.5f / 27));
        assertEquals(View.VISIBLE, letterBox.getVisibility());
        assertEquals("S", letterBox.getText().toString());
        assertEquals(2, shadowOf(list).getSmoothScrolledPosition());
        // Lifting the finger hides the letter box as INVISIBLE, not GONE.
        touch(letters, MotionEvent.ACTION_UP, letters.getHeight() * (19.5f / 27));
        assertEquals(View.INVISIBLE, letterBox.getVisibility());

        // Row 2 is 上海, city id 2, which has two communities; the title changes for the community
        // list.
        clickRow(list, 2);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("选择小区", title.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Back from the communities returns to the four cities and their title, not out of the
        // screen.
        activity.onBackPressed();
        assertEquals("门禁地址", title.getText().toString());
        assertEquals(4, list.getAdapter().getCount());

        clickRow(list, 2);
        shadowOf(activity.getMainLooper()).idle();
        // Row 0 is 陆家嘴 (letter l comes before x); picking it finishes the screen with result code
        // 325 and the name in the "community" extra.
        clickRow(list, 0);
        assertTrue(activity.isFinishing());
        assertEquals(325, shadowOf(activity).getResultCode());
        assertEquals("陆家嘴", shadowOf(activity).getResultIntent().getStringExtra("community"));
    }
}
