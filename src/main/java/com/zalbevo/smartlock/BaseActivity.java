package com.zalbevo.smartlock;

import android.support.v4.app.FragmentActivity;

import com.zalbevo.smartlock.utils.MyLogger;

/**
 * Base of every screen: a support FragmentActivity with a logger tagged by the screen's name.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * getClass() gives the runtime subclass, so each screen logs under its own name rather than
     * BaseActivity.
     */
    protected MyLogger mLogger = new MyLogger(getClass().getSimpleName());
}
