/*
 * Initialises xUtils first, then creates the PrefsHelper and exposes it statically; getPrefsHelper
 * returns null until onCreate has run.
 */
package com.tallarex.ssknife.gradienter;

import android.app.Application;

import com.tallarex.ssknife.PrefsHelper;

import org.xutils.x;

/**
 * Creates the one PrefsHelper of the app and sets up xUtils.
 */
public class MyApplicatioin extends Application {
    private static PrefsHelper prefsHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        prefsHelper = new PrefsHelper(this);
    }

    public static PrefsHelper getPrefsHelper() {
        return prefsHelper;
    }
}
