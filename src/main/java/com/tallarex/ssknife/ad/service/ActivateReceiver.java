/*
 * Reacts to two broadcasts that both end in report. For an added package, only one recorded under
 * apps_local in SharedPrefsUtil goes on: its install URLs are pinged, then a note broadcast
 * carrying the package name is sent within this app. For the activation action, the pkg extra is
 * launched if it has a launcher entry, and its active URLs are pinged either way. report looks up
 * a JSON array of URLs under apps_report, keyed by the package name plus a suffix, and pings each
 * entry in order.
 */
package com.tallarex.ssknife.ad.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallarex.ssknife.ad.util.HttpUtil;
import com.tallarex.ssknife.ad.util.SharedPrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告应用的安装与激活。An app that DownloadTask downloaded (apps_local) is installed: its
 * "install" list is pinged and DownloadService is told (com.ut.activate.intent.note).
 * com.ut.activate.intent: the app is opened and its "active" list is pinged.
 */
public class ActivateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // For ACTION_PACKAGE_ADDED the data URI has the form package:<name>, so the
            // scheme-specific part is the bare package name.
            String pkg = intent.getData().getSchemeSpecificPart();
            // Packages installed without having been recorded under apps_local are ignored, so no
            // pings and no note go out for them.
            if (SharedPrefsUtil.getPref(context, "apps_local", pkg) == null) {
                return;
            }
            // The key is the package name with the suffix glued on with no separator, e.g. com.a.b
            // gives com.a.binstall.
            report(context, pkg + "install");
            Intent note = new Intent("com.ut.activate.intent.note");
            // setPackage limits delivery of the note to receivers inside this app.
            note.setPackage(context.getPackageName());
            note.putExtra("pkg", pkg);
            context.sendBroadcast(note);
        } else if ("com.ut.activate.intent".equals(intent.getAction())) {
            String pkg = intent.getStringExtra("pkg");
            // getLaunchIntentForPackage returns null for a package with no launcher activity or
            // one that is not installed; then nothing opens but the active list is still reported.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                // The context here is not an Activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
            report(context, pkg + "active");
        }
    }

    private void report(Context context, String key) {
        String list = SharedPrefsUtil.getPref(context, "apps_report", key);
        // No stored list means no pings.
        if (list == null) {
            return;
        }
        try {
            // A value that is not a JSON array throws here, before any ping; a non-string entry
            // stops the loop at that entry and leaves the rest unpinged.
            JSONArray urls = new JSONArray(list);
            for (int i = 0; i < urls.length(); i++) {
                HttpUtil.pingUrl(urls.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
