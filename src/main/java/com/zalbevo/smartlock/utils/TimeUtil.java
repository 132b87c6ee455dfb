/*
 * Time formatting helpers. One splits a duration into days, hours, minutes and seconds, each
 * followed by its Chinese unit suffix. The other formats an epoch-millisecond time with a
 * SimpleDateFormat pattern.
 */
package com.zalbevo.smartlock.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {


    /**
     * Whole seconds only, and zero units are left out; e.g. 90061000 ms gives 90061 s, then 1501
     * min with 1 s, then 25 h with 1 min, then 1 day with 1 h, producing day, hour, minute and
     * second counts of 1 each. Inputs under 1000 ms give an empty string.
     */
    public static String transformMillisInToDDHHMM(long millisIn){
        String result = "";
        long msCount = millisIn;
        long sCount = msCount / 1000;
        long mCount = sCount / 60;
        int s = (int) (sCount - mCount * 60);
        long hCount = mCount /60;
        int m = (int) (mCount - hCount * 60);
        long dDount = hCount / 24;
        int h = (int)(hCount - dDount * 24);


        if(dDount != 0) result += dDount + "天";
        if(h != 0) result += h + "小时";
        if(m != 0) result += m + "分钟";
        if(s != 0) result += s + "秒";
        return result;
    }

    /**
     * Long类型转时间string
     * @param pattern 输出的时间格式
     * @param millis long类型的时间
     */
    public static String millisToDate(String pattern,long millis) {
        // Uses the default locale, and the Calendar uses the default time zone; an invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        Date applyDate = c.getTime();
        String applyTime = format.format(applyDate);
        return applyTime;
    }

}
