/*
 * WebView subclass that still runs the normal WebView touch logic but always reports each touch
 * event as not consumed.
 */
package com.tallarex.ssknife.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class UtWebView extends WebView {
    public UtWebView(Context context) {
        super(context);
    }

    public UtWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UtWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent runs inside the log expression, so deleting this line would also stop
        // the WebView reacting to touches; returning false on a down event means later events of
        // that gesture are not delivered here.
        Log.d("touchevent", "touchevent" + super.onTouchEvent(event));
        return false;
    }
}
