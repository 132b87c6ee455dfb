/*
 * Stand-in for the location library that the lock SDK bundles under its own package name: only the
 * members the project calls, handing on to android.location.LocationManager.
 */
package com.example.administrator.bluetest.fvblue.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.example.administrator.bluetest.fvblue.locationmanager.configuration.Configurations;
import com.example.administrator.bluetest.fvblue.locationmanager.listener.LocationListener;

public class LocationManager {
    public static final int FAIL_NO_PERMISSION = 2;
    public static final int FAIL_NO_PROVIDER = 3;

    private final Context context;
    private final LocationListener listener;
    private final android.location.LocationManager manager;
    private final android.location.LocationListener fix = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    };

    private LocationManager(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks for one fix, from GPS or else the network; fails at once without permission or provider.
     */
    @SuppressWarnings("MissingPermission")
    public void get() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationFailed(FAIL_NO_PERMISSION);
            return;
        }
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            if (manager != null && manager.isProviderEnabled(provider)) {
                listener.onPermissionGranted(true);
                manager.requestSingleUpdate(provider, fix, Looper.getMainLooper());
                return;
            }
        }
        listener.onLocationFailed(FAIL_NO_PROVIDER);
    }

    public void onDestroy() {
        if (manager != null) {
            manager.removeUpdates(fix);
        }
    }

    public static class Builder {
        private final Context context;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(Configurations configuration) {
            return this;
        }

        public Builder activity(Activity activity) {
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
