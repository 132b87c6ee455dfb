/*
 * Runnable that asks the server for the latest app version, given the local version name and code,
 * and reports the outcome through a listener. It reads the whole response body, parses it into a
 * VersionBean with Gson, and then chooses between a forced update and an update prompt. A listener
 * must be set with set before run, since onError and onSuccess are called on it directly.
 */
package com.zalbevo.smartlock.thread;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.google.gson.reflect.TypeToken;
import com.zalbevo.smartlock.beans.VersionBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckVersionThread implements Runnable {
    private CheckVersionListener mListener;
    private String mLocalVersionName;
    private int mLocalVersionCode;

    public CheckVersionThread(String name, int code) {
        this.mLocalVersionName = name;
        this.mLocalVersionCode = code;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStreamReader reader = null;
        try {
            // The local code is sent as versionNumber and the local name as versionCode, matching
            // the query parameter names the server is called with.
            URL url = new URL(RemoteWebApi.getAbsoluteApiUrl("/api/app/android/version?versionNumber=" + mLocalVersionCode + "&versionCode=" + mLocalVersionName));
            try {
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.connect();

                // Any status other than 200 is reported as an error, and the body is not read.
                if (connection.getResponseCode() != 200) {
                    mListener.onError();
                    return;
                }

                reader = new InputStreamReader(connection.getInputStream());
                StringBuilder builder = new StringBuilder();
                char[] buff = new char[1024];
                int h = 0;
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 1024 chars is appended in order.
                while ((h = reader.read(buff)) > 0) {
                    builder.append(buff, 0, h);
                }

                Gson gson = new Gson();
                Type type = new TypeToken<VersionBean>() {
                }.getType();
                // Gson returns null for an empty body, which is treated as an error below;
                // malformed JSON throws JsonParseException, which is caught below.
                VersionBean bean = gson.fromJson(builder.toString(), type);
                if (bean == null) {
                    mListener.onError();
                    return;
                }

                mListener.onSuccess();

                // The server's version number is parsed as an int, so "12" gives 12 for the
                // comparison below.
                int newVersionCode = Integer.valueOf(bean.getVersionNumber());
                // A forced update takes precedence and skips the version comparison.
                if (bean.isForceUpdate() && mListener != null) {
                    mListener.onForceUpdate(bean.getDownloadLink(), newVersionCode);
                } else {
                    // With local code 11 and server code 12, the user is asked to update; with
                    // equal codes nothing is asked, but onUpDate below still fires.
                    if (newVersionCode > mLocalVersionCode && mListener != null) {
                        mListener.onAskForUpdate(bean.getDownloadLink());

                    }
                    mListener.onUpDate(bean.getDownloadLink(), bean.getVersionNumber());

                }

            } catch (IOException | JsonParseException e) {
                mListener.onError();
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            mListener.onError();
            e.printStackTrace();
        }


    }

    public void set(CheckVersionListener listener) {
        mListener = listener;
    }

    public interface CheckVersionListener {
        void onSuccess();

        void onError();

        void onForceUpdate(String link, int newVersionCode);

        void onAskForUpdate(String link);

        void onUpDate(String link, int newVersionCode);
    }
}
