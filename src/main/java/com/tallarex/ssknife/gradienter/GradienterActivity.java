/*
 * Builds a level screen entirely in code: a RelativeLayout holding a LevelView raised by a tenth
 * of the screen height, plus two 50-pixel buttons in the top corners that open an about page or
 * the home page. Accelerometer events reach the inner TiltSensorListener, which turns them into
 * tilt values and text and hands them to levelView.setTilt. onCreate must create sensorManager and
 * tiltListener before onResume registers the listener; onPause unregisters it, and each of these
 * two callbacks also reports to the analytics agent.
 */
package com.tallarex.ssknife.gradienter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class GradienterActivity extends Activity {

    private LevelView levelView;
    private SensorManager sensorManager;
    private TiltSensorListener tiltListener;

    private boolean running = true;

    private float xTilt;
    private float yTilt;

    private String xText;
    private String yText;

    /**
     * Launches this screen from any Context, attaching the two strings as extras keyed "bannerUrl"
     * and "appId".
     */
    public static void start(Context context, String bannerUrl, String appId) {
        Intent intent = new Intent(context, GradienterActivity.class);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("appId", appId);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, 0, Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  // 内容延伸到状态栏下
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout draw behind the status bar
            // while keeping the reported insets fixed when system bars change.
            window.getDecorView().setSystemUiVisibility(  
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);  
         }       
        
        RelativeLayout rootLayout = new RelativeLayout(this);
        DisplayMetrics screen = this.getResources().getDisplayMetrics();
        int pixels = 1; // 上下偏移。
        int yPixels = screen.heightPixels;
       
        levelView = new LevelView(this);
        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Integer arithmetic truncates toward zero, e.g. heightPixels 1925 with pixels 1 gives
        // -1925 / 10 = -192 px, moving the level up.
        levelView.setTranslationY(-yPixels * pixels / 10);
        rootLayout.setLayoutParams(wrapParams);
        levelView.setLayoutParams(wrapParams);

		final TextView home = new TextView(this);
		home.setBackgroundResource(R.drawable.home);

		final TextView about = new TextView(this);
		about.setBackgroundResource(R.drawable.about);

        LayoutParams aboutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        aboutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        
        LayoutParams homeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
		homeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		homeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		home.setLayoutParams(homeParams);

		// Translations and the sizes below are raw pixels, not dp, so the buttons look smaller on
		// denser screens.
		home.setTranslationX(20);
		home.setTranslationY(65);
		
        about.setLayoutParams(aboutParams);
        
		about.setTranslationX(-20);
		about.setTranslationY(65);
		
		// setWidth and setHeight fix the TextView at exactly 50 px, overriding the WRAP_CONTENT in
		// its params, so the background drawable is scaled to that square.
		about.setWidth(50);
        about.setHeight(50);
		
		home.setWidth(50);
        home.setHeight(50);
      
		rootLayout.setBackgroundColor(Color.parseColor("#f5f8f9"));
		
		// Children draw in the order added, so levelView, added last, paints over either button
		// where they overlap.
		rootLayout.addView(about);    
		rootLayout.addView(home);    
        rootLayout.addView(levelView);    
        this.setContentView(rootLayout);
        // onResume dereferences sensorManager and tiltListener, so both must be set here, and
        // onCreate always runs before the first onResume.
        sensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        tiltListener = new TiltSensorListener();
        
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GradienterActivity.this,
						TallarexAbout.class);
				startActivity(intent);
			}
		});
		
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GradienterActivity.this,
						HomePage.class);
				startActivity(intent);
				// finish() removes this screen from the back stack when going home, while the
				// about button keeps it so Back returns here.
				finish();
			}
		});
    }

    @Override
    protected void onPause() {
        // Unregistering stops accelerometer callbacks while paused, so setTilt is not driven for a
        // hidden view.
        sensorManager.unregisterListener(tiltListener);
        running = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        running = true;
        super.onResume();
        MobclickAgent.onResume(this);
        sensorManager.registerListener(tiltListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Kept as an inner class so it can write the outer tilt fields and reach levelView.
     */
    class TiltSensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Do nothing
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the accelerometer is registered here, so this guard just drops any event from
            // another sensor type.
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType())
                return;
            float[] values = event.values;
            // Tilt uses the raw readings, negated so the displayed tilt runs opposite to the
            // sensor axis.
            xTilt = -values[0];
            yTilt = -values[1];
            // Shown reading is the negated raw Y acceleration times 9, rounded, e.g. values[1] =
            // 9.81 gives "-88".
            yText = String.valueOf(Math.round(-values[1] * 9));
            // Same scale for the X reading, e.g. values[0] = -2.0 gives "18".
            xText = String.valueOf(Math.round(-values[0] * 9));
            // yText is passed before xText, and this order must match the parameter order of
            // LevelView.setTilt.
            levelView.setTilt(xTilt, yTilt, yText, xText);
        }
    }
}
