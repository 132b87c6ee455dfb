/*
 * Asks ConnectivityManager for the active NetworkInfo and returns its type; -1 covers a missing
 * manager, no active network, and a network that is present but not connected.
 */
package com.example.administrator.bluetest.fvblue.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /**
     * The type of the connected network (ConnectivityManager.TYPE_*), or -1 with none.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
