package com.zalbevo.smartlock.app;

/**
 * 公共数据层
 */
public class AppState {

    /*
    true 代表开始了会议请求和签到
    false  代表从头开始
     */
    public static boolean isCheckedIn = false;

}
