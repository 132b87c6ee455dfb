/*
 * Bridge object exposed to JavaScript in a WebView. The page calls sendMsg with a numeric type:
 * types 1 to 5 and 99 each finish the hosting activity. Type 2 also first stores a check-in flag
 * in the private "userinfo" preferences. Any other type is only logged.
 */
package com.zalbevo.smartlock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JstoAndroid {
    private Context context;
    private Activity activity;

    public   JstoAndroid(Context context,Activity activity){
        this.context=context;
        this.activity=activity;
    }
    /**
     * JavaScript通信方法
     */
    @JavascriptInterface
    public void sendMsg(int msgType,String msgConten) {
        Log.e("####### JstoAndroid","sendMsg: msgType = " + msgType);
        // Type 2 is the only case that does more than close the page.
        switch (msgType){
            case 1:
                activity.finish();
                break;
            case 2:
                //签入
                SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("ischeckedin",true);
                // apply queues the write asynchronously, so finish does not wait for the disk
                // write to complete.
                editor.apply();
                activity.finish();
                break;
            case 3:
                activity.finish();
                break;
            case 4:
                activity.finish();
                break;
            case 5:
                activity.finish();
                break;
            case 99:
                activity.finish();
                break;

        }
    }
}
