/*
 * Downloads an APK and hands it to the package installer. IntentService runs onHandleIntent on its
 * single worker thread, one intent at a time. The file goes into StoragePaths.storageDir under the
 * URL's last path segment. The installer is then started with a content URI from UtFileProvider
 * above API 23, and a file URI otherwise.
 */
package com.tallarex.ssknife.gradienter;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tallarex.ssknife.ad.device.StoragePaths;
import com.tallarex.ssknife.ad.util.UtFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并打开安装界面；没有 url 时直接结束
 */
public class UpdateDownloadService extends IntentService {

    public UpdateDownloadService() {
        super("UpdateDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing or empty url ends the call before any connection is made.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.isEmpty()) {
            return;
        }
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) {
                // Any code other than 200 ends without writing a file or starting the installer.
                return;
            }
            File dir = new File(StoragePaths.storageDir);
            // mkdirs creates any missing parent folders, and its result is not checked.
            dir.mkdirs();
            // Example: a URL path ending in /app.apk gives app.apk; an existing file of that name
            // is overwritten.
            File file = new File(dir, Uri.parse(url).getLastPathSegment());
            InputStream is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies the body in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            // The file is closed before the installer is started, so the installer sees the
            // complete file.
            fos.close();
            is.close();

            Intent install = new Intent(Intent.ACTION_VIEW);
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI;
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service is starting an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    ? UtFileProvider.getUriForFile(this, "ut.gradienter.application.fileprovider", file)
                    : Uri.fromFile(file);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This close covers error paths; on the normal path the stream is already closed, and
            // a second close on a FileOutputStream does nothing.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
