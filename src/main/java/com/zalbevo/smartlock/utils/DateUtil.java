package com.zalbevo.smartlock.utils;

public class DateUtil {
    /**
     * The date of a news item, e.g. "2018-05-03".
     */
    public static String parseTimeInMillis(long millis) {
        // The pattern gives a zero-padded year, month and day, with no time of day.
        return TimeUtil.millisToDate("yyyy-MM-dd", millis);
    }
}
