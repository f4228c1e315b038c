/*
 * Builds in code a centred column holding the app name at 24 sp and the text 版本 followed by the
 * version name from DeviceInfo.
 */
package com.tallarex.ssknife.gradienter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarex.ssknife.ad.device.DeviceInfo;

/**
 * 关于页面：应用名与版本
 */
public class TallarexAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(24);
        TextView version = new TextView(this);
        version.setText("版本 " + DeviceInfo.getVersionName(this));

        layout.addView(name);
        layout.addView(version);
        setContentView(layout);
    }
}
