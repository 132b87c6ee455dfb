package com.zalbevo.smartlock;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Lets the main looper run the answers that arrive from other threads until the condition holds.
 */
public class Settle {
    public static void until(Callable<Boolean> condition) throws Exception {
        // Gives up silently after 10 seconds; the caller's assertions then show what didn't
        // arrive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call() || System.currentTimeMillis() > end) {
                return;
            }
            // The pause lets other threads post their answers before the next idle.
            Thread.sleep(20);
        }
    }
}
