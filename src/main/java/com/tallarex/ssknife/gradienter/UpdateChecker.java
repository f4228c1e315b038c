/*
 * Runs the update request on a new thread and returns to the main thread through a main-looper
 * Handler for any UI. The server base comes from the system property ssknife.server, with a
 * built-in default. The JSON answer's version_code is compared with the installed one. A newer
 * version opens a dialog whose 更新 button starts UpdateDownloadService with download_url; otherwise
 * a toast appears only when showLatest is set.
 */
package com.tallarex.ssknife.gradienter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tallarex.ssknife.ad.util.HttpUtil;

import org.json.JSONObject;

/**
 * 检查更新：向更新服务器询问最新版本，有新版本时弹出对话框
 */
public class UpdateChecker {
    private Context context;
    private String appName;
    private String appKey;
    /**
     * When false, an up-to-date result shows nothing; when true, it shows the 已是最新版本 toast.
     */
    private boolean showLatest;

    public UpdateChecker(Context context, String appName, String appKey, boolean showLatest) {
        this.context = context;
        this.appName = appName;
        this.appKey = appKey;
        this.showLatest = showLatest;
    }

    public void check() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // The query sends appKey as app_name; appName is used only in the dialog
                    // title.
                    String res = HttpUtil.httpGet(System.getProperty("ssknife.server", "https://update.example")
                            + "/api_app_update?app_name=" + appKey + "&version_code=" + versionCode);
                    final JSONObject json = new JSONObject(res);
                    // Example: installed 5 and server 6 opens the dialog; server 5 or lower goes
                    // to the showLatest branch. A missing key throws JSONException before anything
                    // is posted.
                    if (json.getInt("version_code") > versionCode) {
                        final String title = appName + " " + json.getString("version_name");
                        final String description = json.getString("description");
                        final String url = json.getString("download_url");
                        // Dialogs and toasts have to be created on the main thread, hence the post
                        // instead of a direct call from the worker.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(title, description, url);
                            }
                        });
                    } else if (showLatest) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network, parse and package-lookup failures are only printed; the caller gets
                    // no signal and no UI appears.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showDialog(String title, String description, final String url) {
        // The context must be an Activity for an AlertDialog window to be shown.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, UpdateDownloadService.class);
                        intent.putExtra("url", url);
                        context.startService(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
