package com.tallarex.ssknife.ad.util;

import android.support.v4.content.FileProvider;

/**
 * FileProvider used to expose downloaded APK files to the package installer.
 */
public class UtFileProvider extends FileProvider{
}
