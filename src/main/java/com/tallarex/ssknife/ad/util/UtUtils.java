/*
 * Static holder: init keeps the application context rather than the one passed in, so an Activity
 * given to it is not retained, and setDeviceCode replaces the stored code.
 */
package com.tallarex.ssknife.ad.util;

import android.content.Context;

/**
 * Holds the application context and the device code of the ad requests.
 */
public class UtUtils {
    private static Context appContext;
    private static String deviceCode;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setDeviceCode(String code) {
        deviceCode = code;
    }
}
