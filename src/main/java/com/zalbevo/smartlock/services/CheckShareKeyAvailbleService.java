/*
 * Bound service that repeatedly asks the server whether the share key named by a refer string is
 * still available, and reports through a callback. A client binds, sets a callback on the returned
 * binder, then calls startCheck, which starts a background thread that polls every four seconds.
 * The callback and the run flag are shared between the binder and that thread. Destroying the
 * service clears the flag so the loop stops at its next check.
 */
package com.zalbevo.smartlock.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.utils.MyLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 操作步骤：
 * 1.启动Service
 * 2.注册回调函数
 * 3.启动线程扫描
 * 4.解绑，停止扫描
 */

public class CheckShareKeyAvailbleService extends Service {

    /**
     * Cleared by onDestroy on one thread and read by the polling thread; volatile makes that write
     * visible, so the loop stops at its next check.
     */
    private volatile boolean mFlag = true;
    /**
     * May still be null when polling runs, in which case results are not reported.
     */
    private ServiceCallBack mCallBack;

    private MyLogger mLogger = new MyLogger(getClass().getSimpleName());

    @Override
    public IBinder onBind(Intent intent) {
        mLogger.d("onBind ");
        // Each bind returns a new binder, but all of them act on this service's single flag and
        // callback.
        return new CheckShareKeyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFlag = false;
        mLogger.d("onDestroy");
    }


    public class CheckShareKeyBinder extends Binder {


        public void setCallBack(ServiceCallBack callBack) {
            mCallBack = callBack;
            mLogger.d("setCallBack");
        }

        public void startCheck(final String refer) {
            mLogger.d("startCheck refer="+refer);
            // A null or empty refer is reported at once, and no thread is started.
            if (TextUtils.isEmpty(refer)) {
                if (mCallBack != null) {
                    mCallBack.onCallBack(ServiceCallBack.CODE_INVALID_REFER);
                }
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mLogger.d("start check thread");
                    // Each pass sends one GET for the share key, then waits 4000 ms before the
                    // next pass.
                    while (mFlag) {
                        HttpURLConnection connection = null;
                        BufferedReader reader = null;

                        try {
                            URL url = new URL(RemoteWebApi.getAbsoluteApiUrl("/api/sharekey/" + refer));
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setConnectTimeout(5000);

                            // A status the connection treats as an error makes getInputStream
                            // throw IOException, which is caught below, so the sleep is skipped
                            // and the next pass starts.
                            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            // A 204 No Content reply means the refer is no longer available; after
                            // it is reported, return ends the thread.
                            if (connection.getResponseCode() == 204) {
                                if (mCallBack != null) {
                                    mCallBack.onCallBack(ServiceCallBack.CODE_REFER_NOT_AVAILABLE);
                                    return;
                                }
                            }
                            mLogger.d("checkout key from server");
                            Thread.sleep(1000 * 4);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every pass, after success or an exception, so each
                            // connection and reader is released before the next request.
                            if (connection != null) {
                                connection.disconnect();
                            }
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    public interface ServiceCallBack {
        int CODE_INVALID_REFER = 0x123;
        int CODE_REFER_NOT_AVAILABLE = 0x124;

        void onCallBack(int code);
    }
}
