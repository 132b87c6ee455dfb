/*
 * Checks that a stored token and user name keep the main screen open, with a four-page pager on
 * page 1 and four children in the bottom indicator.
 */
package com.zalbevo.smartlock.ui;

import android.content.Context;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.ui.widgets.BottomIndicatorLayout;
import com.zalbevo.smartlock.ui.widgets.MCIViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signedInOpensFourTabsOnUnlock() {
        // Requests go to the local host, with the request path put in place of %s.
        RemoteWebApi.setApiUrl("http://127.0.0.1%s");
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("accessToken", "token").putString("username", "alice").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        MCIViewPager pager = (MCIViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 1 is the unlock tab, even though the pager has pages on both sides of it.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, ((BottomIndicatorLayout) activity.findViewById(R.id.indicator_layout)).getChildCount());
    }
}
