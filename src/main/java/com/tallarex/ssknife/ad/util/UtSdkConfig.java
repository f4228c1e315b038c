/*
 * Holds static SDK configuration fields and records, in the "ut_sdk_wrap" preferences, the moment
 * a banner was last handled. recordBannerTime overwrites the previous "banner_time" on every call.
 */
package com.tallarex.ssknife.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UtSdkConfig {
    private static volatile boolean running;
    private static volatile boolean initialized;
    private static int loadCount;
    private static String sdkName = "ut_sdk";
    private static String coreJarPath = "/extra/utcore.jar";
    private static String coreDexName = "core.dex";
    private static String patchDexName = "patch.dex";
    private static String tempDir = "temp";
    private static String extraPath = "";
    private static boolean loaded;

    /**
     * 记录 banner_time 时间戳
     */
    public static void recordBannerTime(Context context) {
        // Stores System.currentTimeMillis and commits synchronously, so a read right after the
        // call sees the new value.
        SharedPreferences config = context.getSharedPreferences("ut_sdk_wrap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putLong("banner_time", System.currentTimeMillis());
        editor.commit();
    }
}
