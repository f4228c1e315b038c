/*
 * Puts one ad into a container and reports its life to an AdRequestHandler as messages.
 * onPreExecute picks the path. For an HTML creative it builds a WebAdView, and doInBackground and
 * onPostExecute then do nothing. Otherwise doInBackground fetches the creative URL as a bitmap,
 * and onPostExecute adds it as a full-size ImageView. A click pings the click trackers, then
 * either starts DownloadService with an AdGroup or asks the handler to open the action URL.
 * onAdShown is called from outside this class and starts the five-second finish; release undoes
 * the views, the pending finish and the task.
 */
package com.tallarex.ssknife.ad.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallarex.ssknife.ad.device.AdGroup;
import com.tallarex.ssknife.ad.device.AdInfo;
import com.tallarex.ssknife.ad.util.HttpUtil;
import com.tallarex.ssknife.ad.view.WebAdView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Shows the first ad of the list in the container: an HTML ad in a WebAdView, an image ad in an
 * ImageView once its image is fetched. Its outcome goes to the handler as message 5 with the status
 * code in arg1: 10 (arg2 88) shown, 4 failed, 11 (arg2 16) open the landing url, 12 ended.
 */
public class AdShowTask extends AsyncTask<String, Void, Bitmap> {
    Activity activity;
    ViewGroup container;
    AdInfo ad;
    Boolean muted;
    Boolean closeOnFinish;
    AdRequestHandler handler;
    WebAdView webAdView;
    ImageView imageView;

    public AdShowTask(Activity activity, ViewGroup container, List<AdInfo> ads, Boolean muted, Boolean closeOnFinish, AdRequestHandler handler) {
        this.activity = activity;
        this.container = container;
        // Only the first ad is kept, and an empty list makes the constructor throw.
        this.ad = ads.get(0);
        this.muted = muted;
        this.closeOnFinish = closeOnFinish;
        this.handler = handler;
    }

    //广告展示结束
    private Runnable finish = new Runnable() {
        @Override
        public void run() {
            // Status 12 carries detail 0 and no object; the closing of the views follows only when
            // closeOnFinish is set.
            sendStatus(12, 0, null);
            if (closeOnFinish) {
                close();
            }
        }
    };

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Click trackers are pinged before the action, for both download and open-URL ads.
            for (Object url : ad.getClickTrackers()) {
                HttpUtil.pingUrl(url.toString());
            }
            if ("download".equals(ad.getActionType())) {
                // The order of the lists is the order in which DownloadTask reads them.
                AdGroup group = new AdGroup();
                group.setApkUrl(ad.getActionUrl());
                group.setFileName(ad.getFileName());
                group.setAppName(ad.getAppName());
                group.setSize(ad.getDownloadSize());
                group.setStartDownloadTrackers(ad.getStartDownloadTrackers());
                group.setFinishDownloadTrackers(ad.getFinishDownloadTrackers());
                group.setInstalledTrackers(ad.getInstalledTrackers());
                group.setActiveTrackers(ad.getActiveTrackers());
                // The handler goes into the Intent wrapped in a Messenger, the Parcelable form of
                // a Handler; key carries the same action URL as the AdGroup's apk URL.
                Intent intent = new Intent(activity, DownloadService.class);
                intent.putExtra("key", ad.getActionUrl());
                intent.putExtra("messenger", new Messenger(handler));
                intent.putExtra("ad_domain", group);
                activity.startService(intent);
            } else {
                // Same what 5 as sendStatus, but the URL travels in the data Bundle, which
                // sendStatus cannot set.
                Message msg = Message.obtain();
                msg.what = 5;
                msg.arg1 = 11;
                msg.arg2 = 16;
                Bundle data = new Bundle();
                data.putString("url", ad.getActionUrl());
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onPreExecute() {
        // An HTML ad reports loaded or failed through WebAdView itself; its web view hands touches
        // on to the container.
        if ("html".equals(ad.getShowType())) {
            // The container must be a RelativeLayout for HTML ads, or this cast throws.
            webAdView = new WebAdView(activity, (RelativeLayout) container, ad.getCreative(), handler);
            // For HTML ads the click listener sits on the container, not on the WebAdView.
            container.setOnClickListener(click);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // webAdView was set on the main thread in onPreExecute before this runs, so HTML ads never
        // touch the network here.
        if (webAdView != null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // For image ads the creative is the image URL; both timeouts are 30 s.
            conn = (HttpURLConnection) new URL(ad.getCreative()).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any code other than 200, an exception, or data that BitmapFactory cannot decode all
            // end as a null result.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (webAdView != null) {
            return;
        }
        // A null bitmap stands for every kind of failure alike; status 4 carries 0f as its object.
        if (bitmap == null) {
            //广告加载失败
            sendStatus(4, 0, 0f);
            return;
        }
        // The ImageView is created only on success, which is how close knows there is a view to
        // remove.
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(click);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //广告加载完成
        sendStatus(10, 88, 0f);
    }

    private void sendStatus(int status, int detail, Object obj) {
        // Message.obtain takes a message from the platform pool instead of allocating one each
        // time.
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = status;
        msg.arg2 = detail;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * The ad is shown: its impressions are reported, and it ends five seconds later.
     */
    public void onAdShown() {
        // Show trackers are pinged on the calling thread, one after another.
        for (Object url : ad.getShowTrackers()) {
            HttpUtil.pingUrl(url.toString());
        }
        // The finish runnable runs on the handler's looper 5000 ms later; release removes it if it
        // is still pending.
        handler.postDelayed(finish, 5000);
    }

    public void close() {
        // Each part is undone only if it was created, so close works for both HTML and image ads.
        if (webAdView != null) {
            webAdView.destroy();
        }
        if (imageView != null) {
            container.removeView(imageView);
        }
    }

    public void release() {
        close();
        // Removing the pending finish keeps a late status 12 from arriving after release.
        handler.removeCallbacks(finish);
        // cancel(true) interrupts doInBackground if it is still running; an AsyncTask that is
        // cancelled gets onCancelled instead of onPostExecute, so no image is added.
        cancel(true);
    }
}
