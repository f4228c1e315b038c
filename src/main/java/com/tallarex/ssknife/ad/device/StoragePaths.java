/*
 * Builds, once at class load, a folder path under external storage that ends in a slash.
 */
package com.tallarex.ssknife.ad.device;

import android.os.Environment;

public class StoragePaths {

    /**
     * 存储路径
     */
    public static String storageDir = Environment.getExternalStorageDirectory() + "/tallarex_gradienter/";
}
