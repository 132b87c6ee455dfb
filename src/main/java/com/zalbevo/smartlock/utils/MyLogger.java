/*
 * Writes debug messages to the Android log under the tag given at construction; the constant
 * switch gates every write.
 */
package com.zalbevo.smartlock.utils;

import android.util.Log;

/**
 * Debug logger with a fixed tag.
 */
public class MyLogger {
    private static final boolean DEBUG = true;
    private final String mTag;

    public MyLogger(String tag) {
        mTag = tag;
    }

    public boolean isDebug() {
        return DEBUG;
    }

    public void d(String msg) {
        if (DEBUG) {
            Log.d(mTag, msg);
        }
    }
}
