/*
 * Tests the level screen of GradienterActivity. setUp adds an accelerometer before building the
 * activity, takes the content root and finds two icons at children 0 and 1 (about and home) with
 * LevelView at child 2. The tests cover how sensor events reach the level, listener registration
 * across pause and resume, navigation between TallarexAbout, HomePage and the level, the level's
 * measured size, bubbleOffset and StatusBarHelper.darken.
 */
package com.tallarex.ssknife.gradienter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    private SensorManager sensors;
    private Sensor accelerometer;
    private ActivityController<GradienterActivity> controller;
    private ViewGroup screen;

    @Before
    public void setUp() {
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must be added before setup(), because the activity registers its listener
        // during its lifecycle; the pause test expects exactly one.
        shadowOf(sensors).addSensor(accelerometer);
        controller = Robolectric.buildActivity(GradienterActivity.class).setup();
        screen = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Appends the text of each child of the content root followed by "|"; every child must be a
     * TextView, or the cast throws.
     */
    private static String texts(Activity activity) {
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            texts.append(((TextView) content.getChildAt(i)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void accelerometerReadingsReachTheLevelAndOtherSensorsDoNot() {
        LevelView level = (LevelView) screen.getChildAt(2);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1.0f, -2.0f, 9.8f}).build());
        // The reading x 1.0, y −2.0 arrives with its sign flipped as tilt (−1, 2), and the texts
        // are "18" for y and "-9" for x.
        assertEquals(-1f, level.xTilt, 0f);
        assertEquals(2f, level.yTilt, 0f);
        assertEquals("18", level.yText);
        assertEquals("-9", level.xText);

        // A gyroscope event must leave tilt and text unchanged, so only accelerometer events are
        // handled.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)).setValues(new float[]{5f, 5f, 5f}).build());
        assertEquals(-1f, level.xTilt, 0f);
        assertEquals("18", level.yText);
    }

    @Test
    public void pauseUnregistersAndResumeRegistersTheListener() {
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        // After resume, the single listener is registered for the accelerometer again.
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), accelerometer));
    }

    @Test
    public void theIconsOpenAboutAndHomeAndHomeLeadsBackToTheLevel() {
        // The activity must colour the status bar black.
        assertEquals(Color.BLACK, controller.get().getWindow().getStatusBarColor());
        // a real tap: the level view lies over the icons and must let it through
        View icon = screen.getChildAt(0);
        // Taps the icon's centre in window coordinates through the decor view, so the event passes
        // through the LevelView lying above the icon.
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            controller.get().getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f, 0));
        }
        // Idling runs the click that the up event posts, before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent about = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TallarexAbout.class.getName(), about.getComponent().getClassName());
        assertEquals("水平仪|版本 1.0|", texts(Robolectric.buildActivity(TallarexAbout.class, about).setup().get()));

        screen.getChildAt(1).performClick();
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        // The home icon finishes the level and starts HomePage, whose second child opens the level
        // again.
        assertTrue(controller.get().isFinishing());
        HomePage page = Robolectric.buildActivity(HomePage.class, home).setup().get();
        assertEquals("水平仪|打开水平仪|", texts(page));
        ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(GradienterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLevelFillsTheScreenAndTheBubbleStaysInsideTheRim() {
        LevelView level = (LevelView) screen.getChildAt(2);
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Even when measured with no constraint, the level takes the display's full width and
        // height.
        level.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(display.widthPixels, level.getMeasuredWidth());
        assertEquals(display.heightPixels, level.getMeasuredHeight());

        // bubbleOffset(x, y, r) scales by gravity: (0, g) gives (0, 100) and (−g/2, 0) gives (−50,
        // 0). (3g, −4g) has length 5g, so it is clamped to the rim along its direction: (3/5,
        // −4/5) × 100 = (60, −80).
        assertArrayEquals(new float[]{0f, 100f}, LevelView.bubbleOffset(0f, SensorManager.GRAVITY_EARTH, 100f), 0.01f);
        assertArrayEquals(new float[]{-50f, 0f}, LevelView.bubbleOffset(-SensorManager.GRAVITY_EARTH / 2, 0f, 100f), 0.01f);
        assertArrayEquals(new float[]{60f, -80f}, LevelView.bubbleOffset(3 * SensorManager.GRAVITY_EARTH, -4 * SensorManager.GRAVITY_EARTH, 100f), 0.01f);
        // darken scales each channel by 128/256, so 200, 100, 0 become 100, 50, 0.
        assertEquals(Color.rgb(100, 50, 0), StatusBarHelper.darken(Color.rgb(200, 100, 0), 128));
    }
}
