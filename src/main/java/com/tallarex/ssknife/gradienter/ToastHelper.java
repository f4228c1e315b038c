/*
 * Wraps a LENGTH_LONG toast and hides it by cancelling it once the given number of milliseconds
 * has passed.
 */
package com.tallarex.ssknife.gradienter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * A toast that shows its text for the given number of milliseconds.
 */
public class ToastHelper {
    private Toast toast;
    private int duration;

    private ToastHelper(Context context, String text, int duration) {
        this.toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        this.duration = duration;
    }

    public static ToastHelper makeText(Context context, String text, int duration) {
        return new ToastHelper(context, text, duration);
    }

    public void show() {
        toast.show();
        // new Handler() binds to the calling thread's Looper, so show must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
