/*
 * Loads one open-screen ad into a container once the container's queued work has run. A posted
 * task checks the network and either reports status 5 to the AdStatusListener or builds an
 * AdController for the "open_screen" slot and starts it. Flagged events keep their flag only for
 * statuses 10 and 11, and unflagged events are ignored. destroy() cancels the posted task and
 * stops the loader if one was created.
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

public class OpenScreenAdController {

    private Button closeButton;

    private Activity activity;

    ViewGroup container;

    int viewHeight = 0;

    int viewWidth = 0;

    AdStatusListener callback;

    AdController adLoader;
    
    String adUnitId;

    Runnable layoutTask;

    public OpenScreenAdController(Activity activity, ViewGroup container, AdStatusListener adStatusListener,
                                  String adUnitId) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.container = container;
        this.callback = adStatusListener;
        // Keeping the Runnable lets destroy() cancel it if it has not run yet.
        this.container.post(layoutTask = new Runnable() {
        	@Override
        	public void run() {
        		viewHeight = container.getHeight();
		        viewWidth = container.getWidth();
		        boolean networkAvailable = DeviceInfo.isNetworkConnected(activity);
		        if (networkAvailable) {
		        	showOpenScreen(activity);
		        } else {
		            callback.onStatusChanged(5, false);
		        }
		
        	}
        });
    }

    /**
     * Only delegates to loadAd; there is no separate show step, because the loader is started as
     * soon as it is built.
     */
    private void showOpenScreen(Context context) {
    	loadAd(context);
    }
    
    private void loadAd(final Context context) {
        adLoader = new AdController(context, container, "open_screen", adUnitId, new AdEventListener() {
            // Left empty, so unflagged events from the loader are dropped for this ad type.
            @Override
            public void onAdEvent(int status) {

            }

            @Override
            public void onAdEventWithFlag(int status, Boolean flag) {
                Log.e("test","status:"+status);
                switch(status){
                    case 10:
                    case 11:
                        callback.onStatusChanged(status,flag);
                        break;
                    default:
                        callback.onStatusChanged(status, false);
                }

            }
        });
        // There is no load mode here: the loader is always started, never resumed.
        adLoader.start();
    }


    public void destroy() {
        if (closeButton != null) {
            closeButton = null;
        }
        // Removing a task that has already run does nothing, and adLoader stays null unless the
        // network check passed.
        container.removeCallbacks(layoutTask);
        if(adLoader!=null){
            adLoader.stop();
        }
    }
}
