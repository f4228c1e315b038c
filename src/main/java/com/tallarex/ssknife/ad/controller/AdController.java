/*
 * Wraps an AdRequestHandler and drives it only by posting empty messages with fixed what codes:
 * start posts 1, pause 8, resume 9 and stop 6. Both constructors cast the context straight to
 * Activity, so it must be one. The first constructor also passes a container view and an event
 * listener; the second passes neither.
 */
package com.tallarex.ssknife.ad.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.tallarex.ssknife.ad.callback.AdEventListener;
import com.tallarex.ssknife.ad.service.AdRequestHandler;

public class AdController {
	private Handler handler;
	/**
	 * Set only by the five-argument constructor and stays null with the three-argument one.
	 */
	AdEventListener callback;
    private Activity activity;

	public AdController(Context con, ViewGroup viewGroup, String adType, String posId, AdEventListener callback) {
		this.activity = (Activity) con;
		this.callback = callback;
 		this.handler = new AdRequestHandler(activity, viewGroup, adType, posId, callback);
    }
	public AdController(Context con, String adType, String posId) {
		this.activity = (Activity) con;
		this.handler = new AdRequestHandler(activity, adType, posId);
    }
	public void start(){ 
		if(handler!=null){
		   handler.sendEmptyMessage(1); 
		}
	}
	public void pause(){ 
		if(handler!=null){
		   handler.sendEmptyMessage(8); 
		}
	}
	public void resume(){ 
		if(handler!=null){
		   handler.sendEmptyMessage(9); 
		}
	}
	public void stop(){ 
		if(handler!=null){
		   handler.sendEmptyMessage(6); 
		}
	}
}
