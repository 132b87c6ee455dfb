/*
 * Stand-in for the location library that the lock SDK bundles under its own package name: only the
 * members the project calls, handing on to android.location.LocationManager.
 */
package com.example.administrator.bluetest.fvblue.locationmanager.configuration;

/**
 * The prompts of the real library; the stand-in asks no questions, so it keeps none.
 */
public class Configurations {
    public static Configurations defaultConfiguration(String rationalMessage, String gpsMessage) {
        return new Configurations();
    }
}
