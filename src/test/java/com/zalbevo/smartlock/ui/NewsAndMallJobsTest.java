/*
 * Runs the news tab, the unlock tab's news card and the mall tab against a test backend for tenant
 * T0001, with alice signed in. News items go into the backend one day apart after MAY_FIRST, and
 * each load is awaited through the toast it ends with, via toastAfter. Tabs are switched either by
 * touching the bottom indicator at the centre of one quarter of its width or by setting the pager
 * directly. Further tests cover a page made visible before its view exists, answers that arrive
 * after the screen is destroyed, and the mall page's back handling and floating button.
 */
package com.zalbevo.smartlock.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.NewsListBean;
import com.zalbevo.smartlock.ui.fragments.NewsFragment;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.ui.widgets.MCIViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news, news card and mall jobs, run as their user would against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndMallJobsTest {
    /** 2024-05-01 12:00 UTC, a date on the same day in any time zone within eleven hours. */
    private static final long MAY_FIRST = 1714564800000L;
    /**
     * One day in milliseconds (86,400,000), kept as a long so that multiples of it cannot overflow
     * int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = SignIn.backend("T0001");
        assertTrue(SignIn.as("alice", "secret"));
    }

    /**
     * Item i is dated MAY_FIRST + i days, so the highest id is also the newest; item 19 falls on
     * 2024-05-20.
     */
    private void addNews(int count) {
        for (int i = 1; i <= count; i++) {
            backend.addNews(i, "资讯" + i, "简介" + i, "正文" + i, MAY_FIRST + i * DAY);
        }
    }

    /**
     * x = (tab + 0.5) × width / 4 is the centre of the tab's quarter: width / 8 for tab 0 and 5 ×
     * width / 8 for tab 2; down and up are 50 ms apart at y = 10.
     */
    private static void tapTab(MainActivity main, int tab) {
        View indicator = main.findViewById(R.id.indicator_layout);
        float x = (tab + 0.5f) * indicator.getWidth() / 4;
        long now = SystemClock.uptimeMillis();
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * The reset comes before the action, so only a toast raised by this action can end the wait.
     */
    private static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        Settle.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newsTabPagesNewestFirstAndOpensAnItem() throws Exception {
        addNews(20);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("更新成功", toastAfter(() -> tapTab(main, 0)));
        ListView list = (ListView) main.findViewById(R.id.news_list_view);
        // The newest item, 20, goes into the header and not into a list row.
        assertEquals("资讯20", text(main.getWindow().getDecorView(), R.id.header_news_title));
        assertEquals("简介20", text(main.getWindow().getDecorView(), R.id.header_news_intro));
        // header, fourteen rows for items 2 to 15, the load-more footer
        assertEquals(16, list.getAdapter().getCount());
        // Position 1 is the first row under the header, item 19, with its date shown as
        // year-month-day.
        assertEquals("资讯19", text(list.getAdapter().getView(1, null, list), R.id.news_list_title));
        assertEquals("2024-05-20", text(list.getAdapter().getView(1, null, list), R.id.news_list_publish_date));

        // the personal-center tab, two pages away, destroys the news page's view; back rebuilds it
        MCIViewPager pager = (MCIViewPager) main.findViewById(R.id.view_pager);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(list != main.findViewById(R.id.news_list_view));
        list = (ListView) main.findViewById(R.id.news_list_view);
        final Button loadMore = (Button) main.findViewById(R.id.load_more);
        assertNotNull(loadMore);
        // Load more adds items 1 to 5: 16 + 5 = 21, which is the header, nineteen rows and the
        // footer.
        assertEquals("更新成功", toastAfter(loadMore::performClick));
        assertEquals(21, list.getAdapter().getCount());
        // With nothing left to load, a toast says so and the button stays visible.
        assertEquals("没有更多了", toastAfter(loadMore::performClick));
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // a tap on the footer, beside its button, opens nothing
        shadowOf(main).clearNextStartedActivities();
        shadowOf(list).performItemClick(20);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Position 1 opens NewsActivity for item 19, showing its title, date and body.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        assertEquals("资讯19", text(news.getWindow().getDecorView(), R.id.news_title));
        assertEquals("2024-05-20", text(news.getWindow().getDecorView(), R.id.news_date));
        assertEquals("正文19", text(news.getWindow().getDecorView(), R.id.news_content));
    }

    @Test
    public void refreshAddsNewItemsOnceAndReportsAFailedLoad() throws Exception {
        addNews(3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("更新成功", toastAfter(() -> tapTab(main, 0)));
        // The fourth item is dated 30 days after MAY_FIRST, so it becomes the header and item 3
        // moves down into the rows: header, three rows and footer make 5, with no item listed
        // twice.
        backend.addNews(4, "资讯4", "简介4", "正文4", MAY_FIRST + 30 * DAY);
        final View swipe = main.findViewById(R.id.news_swipe_refresh);
        assertEquals("更新成功", toastAfter(() -> KeyJobsTest.pullDown(swipe)));
        ListView list = (ListView) main.findViewById(R.id.news_list_view);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("资讯4", text(main.getWindow().getDecorView(), R.id.header_news_title));

        // With the API on port 9 of the local host, the refresh ends with the failure toast and
        // the list keeps its 5 entries.
        RemoteWebApi.setApiUrl("http://127.0.0.1:9%s");
        assertEquals("更新失败", toastAfter(() -> KeyJobsTest.pullDown(swipe)));
        assertEquals(5, list.getAdapter().getCount());
        // The URL is set back, then the backend answers the news request once with a 200 and an
        // empty body, and once with a 503 and an HTML page; both must end as failures that leave
        // the list as it was.
        RemoteWebApi.setApiUrl("http://127.0.0.1%s");
        for (String body : new String[]{"", "<html>busy</html>"}) {
            backend.answerOnce("80 GET /api/informations/app", body.isEmpty() ? 200 : 503, body);
            assertEquals("更新失败", toastAfter(() -> KeyJobsTest.pullDown(swipe)));
            assertEquals(5, list.getAdapter().getCount());
        }
    }

    @Test
    public void aNewsPageMadeVisibleBeforeItsViewLoads() throws Exception {
        addNews(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager manager = main.getSupportFragmentManager();
        final NewsFragment news = new NewsFragment();
        // in the order of a pager that makes a new page current at once
        assertEquals("更新成功", toastAfter(() -> {
            FragmentTransaction add = manager.beginTransaction().add(news, "news");
            // The hint goes false and then true before the commit, so the page is visible before
            // its view exists; the load must still run and fill the list.
            news.setUserVisibleHint(false);
            news.setUserVisibleHint(true);
            add.commit();
            manager.executePendingTransactions();
        }));
        // header, the row of item 1, the load-more footer
        assertEquals(3, ((ListView) news.getView().findViewById(R.id.news_list_view)).getAdapter().getCount());
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
        addNews(2);
        // Uncaught exceptions from any thread are collected here instead of going to the default
        // handler, which is put back in finally.
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            // the stand-in answers nothing until the screen is gone: the unlock tab's news card,
            // the news tab and the personal center's version check all wait
            synchronized (backend) {
                MainActivity main = controller.setup().get();
                tapTab(main, 0);
                MCIViewPager pager = (MCIViewPager) main.findViewById(R.id.view_pager);
                pager.setCurrentItem(3, false);
                shadowOf(main.getMainLooper()).idle();
                // Taps the version check on the personal-center page, the third request left
                // waiting.
                main.findViewById(R.id.app_version).performClick();
                // The screen is destroyed while the lock is held, so every answer arrives only
                // afterwards.
                controller.pause().stop().destroy();
            }
            // Waits up to 1.5 seconds after the lock is released, ending early at the first crash;
            // the list of crashes must stay empty.
            long end = System.currentTimeMillis() + 1500;
            Settle.until(() -> !crashes.isEmpty() || System.currentTimeMillis() > end);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void unlockTabShowsTheNewestItemAndOpensIt() throws Exception {
        addNews(2);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card is filled once the news loads, with the newest item, 2.
        Settle.until(() -> text(main.getWindow().getDecorView(), R.id.unlock_fragment_news_title).length() > 0);
        assertEquals("资讯2", text(main.getWindow().getDecorView(), R.id.unlock_fragment_news_title));
        assertEquals("简介2", text(main.getWindow().getDecorView(), R.id.unlock_fragment_news_intro));
        // Clicking the card opens NewsActivity with the item as a serializable extra named "news".
        main.findViewById(R.id.unlock_fragment_news).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("资讯2", ((NewsListBean) open.getSerializableExtra("news")).getTitle());
    }

    @Test
    public void mallTabHidesTheChromeAndItsButtonReturnsToUnlock() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MCIViewPager pager = (MCIViewPager) main.findViewById(R.id.view_pager);
        tapTab(main, 2);
        // On the mall page the top bar and indicator are hidden, and the pager does not intercept
        // a touch, so the page gets it.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.indicator_layout).getVisibility());
        long now = SystemClock.uptimeMillis();
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        Button unlock = null;
        // The unlock button is not in the activity's view tree; it is searched among the views the
        // window manager holds, and the last match is kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            if (view instanceof Button && "开锁".contentEquals(((Button) view).getText())) {
                unlock = (Button) view;
            }
        }
        assertNotNull(unlock);

        WebView web = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a container whose first child is a page's root, and the one that
            // is a WebView is the mall page.
            View page = ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (page instanceof WebView) {
                web = (WebView) page;
            }
        }
        // With history in the WebView, back goes back one page there instead of closing the
        // screen.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());

        // Tapping the floating button returns the pager to page 1 and shows the top bar and
        // indicator again.
        unlock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        unlock.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator_layout).getVisibility());
    }
}
