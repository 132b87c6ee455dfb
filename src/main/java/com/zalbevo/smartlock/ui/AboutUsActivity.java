/*
 * Shows a fixed screen with a title and the installed version name from VersionControl. It has a
 * back button that works like the system Back key.
 */
package com.zalbevo.smartlock.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.utils.StatusBarUtils;
import com.zalbevo.smartlock.utils.VersionControl;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Colors the status bar with title_bar_color so it matches the title bar.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.title_bar_color);
        ((TextView) findViewById(R.id.title)).setText("关于我们");
        ((TextView) findViewById(R.id.version)).setText("版本 " + VersionControl.getVersionName(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
