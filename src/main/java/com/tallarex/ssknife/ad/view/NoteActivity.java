/*
 * Relays the pkg extra of its own launch Intent into an activation broadcast limited to this app's
 * package, then finishes inside onCreate without setting any content view.
 */
package com.tallarex.ssknife.ad.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "安装完成" notification with the extra pkg: opens that app through
 * ActivateReceiver, which also reports the activation, and finishes.
 */
public class NoteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.ut.activate.intent");
        intent.setPackage(getPackageName());
        intent.putExtra("pkg", getIntent().getStringExtra("pkg"));
        sendBroadcast(intent);
        finish();
    }
}
