/*
 * Drives one banner ad inside a caller-supplied container. The constructor posts a task to the
 * container, and that task reads the container size and checks the network. With a network it
 * builds an AdController for the "banner" slot and either starts or resumes it according to
 * loadMode. Loader events go to the AdStatusListener, and status 10 also records the banner time
 * in UtSdkConfig first. destroy() cancels the posted task and stops the loader, so it can run
 * before or after that task.
 */
package com.tallarex.ssknife.ad.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import com.tallarex.ssknife.ad.callback.AdEventListener;
import com.tallarex.ssknife.ad.callback.AdStatusListener;
import com.tallarex.ssknife.ad.controller.AdController;
import com.tallarex.ssknife.ad.device.DeviceInfo;
import com.tallarex.ssknife.ad.util.UtSdkConfig;

public class BannerAdController {


    private Button closeButton;

    private Activity activity;

    ViewGroup container;

    /**
     * Width and height are filled in by the posted task; they stay 0 until it runs and nothing
     * else in this class reads them.
     */
    int bannerHeight = 0;

    int bannerWidth = 0;

    AdStatusListener callback;

    AdController adLoader;

    String adUnitId;

    /**
     * 0 calls start() on the loader and 1 calls resume(); any other value builds the loader but
     * calls neither.
     */
    int loadMode;

    /**
     * Held so destroy() can cancel the post if the controller is torn down before the task has
     * run.
     */
    Runnable layoutTask;

    public BannerAdController(Activity activity, ViewGroup container, AdStatusListener adStatusListener,
                              int loadMode, String adUnitId) {
        this.activity = activity;
        this.container = container;
        this.callback = adStatusListener;
        this.adUnitId = adUnitId;
        this.loadMode = loadMode;
        // Posting defers the size read and the load until the container's queued work has run,
        // normally after layout, so the sizes are measured values rather than 0.
        this.container.post(layoutTask = new Runnable() {
            @Override
            public void run() {
                bannerHeight = container.getHeight();
                bannerWidth = container.getWidth();
                boolean networkAvailable = DeviceInfo.isNetworkConnected(activity);
                if (networkAvailable) {
                    loadBanner(activity);
                } else {
                    // Only the listener is told; nothing is retried here.
                    callback.onStatusChanged(5, false);
                }
            }
        });
    }


    private void loadBanner(final Context context) {
        adLoader = new AdController(context, container, "banner", adUnitId, new AdEventListener() {
            @Override
            public void onAdEvent(int status) {
                Log.e("tttt","status:"+status);
                // Statuses 14, 16 and 17 are dropped; only 15 is forwarded from this callback, and
                // always with flag false.
                switch (status) {
                    case 14:
                    case 16:
                    case 17:
                        break;
                    case 15:
                        callback.onStatusChanged(status, false);
                        break;
                }
            }

            @Override
            public void onAdEventWithFlag(int status, Boolean flag) {
                Log.e("test","status:"+status);
                switch(status){
                    case 10:
                    case 11:
                        // Statuses 10 and 11 share the only path that passes the caller's flag
                        // through, and 10 records the banner time before notifying.
                        if(status== 10){
                            UtSdkConfig.recordBannerTime(context);
                        }
                        callback.onStatusChanged(status,flag);
                        break;
                    // Every other status reaches the listener with flag false, whatever flag
                    // carried.
                    default:
                        callback.onStatusChanged(status, false);
                }

            }
        });
        if(loadMode==0){
            adLoader.start();
        }else if(loadMode==1){
            adLoader.resume();
        }
    }

    public void destroy() {
        if (closeButton != null) {
            closeButton = null;
        }
        // A posted task that has not run yet is removed; adLoader is still null then, or if there
        // was no network.
        container.removeCallbacks(layoutTask);
        if(adLoader!=null){
            adLoader.stop();
        }
    }

}
