/*
 * Builds its screen in code with no layout resource: a vertical column, centred, holding the app
 * name at 24 sp and a button that starts GradienterActivity.
 */
package com.tallarex.ssknife.gradienter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页：应用名与进入水平仪的入口
 */
public class HomePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(24);
        Button level = new Button(this);
        level.setText("打开水平仪");
        level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomePage.this is needed here because inside the anonymous listener, this refers
                // to the listener.
                startActivity(new Intent(HomePage.this, GradienterActivity.class));
            }
        });

        layout.addView(name);
        layout.addView(level);
        setContentView(layout);
    }
}
