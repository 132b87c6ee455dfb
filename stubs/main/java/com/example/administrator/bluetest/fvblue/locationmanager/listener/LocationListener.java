/*
 * Stand-in for the location library that the lock SDK bundles under its own package name: only the
 * members the project calls, handing on to android.location.LocationManager.
 */
package com.example.administrator.bluetest.fvblue.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener {
    void onLocationChanged(Location location);

    /**
     * @param type LocationManager.FAIL_NO_PERMISSION or FAIL_NO_PROVIDER
     */
    void onLocationFailed(int type);

    void onProcessTypeChanged(int processType);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
