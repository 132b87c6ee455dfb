package com.example.administrator.bluetest.fvblue.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class timeUtil {
    /**
     * The time now, as written on an access record.
     */
    public static String getTime() {
        // A new formatter each call because SimpleDateFormat holds shared state. Uses device-local
        // time on a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
