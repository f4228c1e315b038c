/*
 * Draws a spirit level. setTilt stores two tilt values and two label strings, then invalidates.
 * onDraw sizes a circle from the view, turns the tilts into a bubble position through
 * bubbleOffset, and writes the readings outside the circle. onMeasure always claims the full
 * screen size, whatever the parent offers.
 */
package com.tallarex.ssknife.gradienter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 水平仪：一个圆，气泡随倾斜偏离圆心，并显示两个读数
 */
public class LevelView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Tilts are divided by SensorManager.GRAVITY_EARTH, so they are read as accelerations in m/s²:
     * 0 is centred, about 9.81 reaches the rim.
     */
    float xTilt;
    float yTilt;
    String yText = "0";
    String xText = "0";

    public LevelView(Context context) {
        super(context);
    }

    public void setTilt(float xTilt, float yTilt, String yText, String xText) {
        this.xTilt = xTilt;
        this.yTilt = yTilt;
        this.yText = yText;
        this.xText = xText;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // The measure specs from the parent are ignored; the view is always as large as the
        // display.
        setMeasuredDimension(screen.widthPixels, screen.heightPixels);
    }

    /**
     * 气泡圆心相对圆心的偏移：倾斜 g 时到达边缘，且不越出边缘
     */
    static float[] bubbleOffset(float xTilt, float yTilt, float rim) {
        // Example: xTilt 4.9 with rim 100 gives dx ≈ 49.97; with both tilts at 9.80665, dx = dy =
        // 100 before the clamp.
        float dx = xTilt / SensorManager.GRAVITY_EARTH * rim;
        float dy = yTilt / SensorManager.GRAVITY_EARTH * rim;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Scaling both parts by rim/distance keeps the direction and puts the bubble on the rim:
        // in the case above, distance 141.4 becomes 70.7 on each axis.
        if (distance > rim) {
            dx = dx * rim / distance;
            dy = dy * rim / distance;
        }
        return new float[]{dx, dy};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Example for a 1080×1920 view: centre (540, 960) gives radius min(432, 576) = 432, bubble
        // 72, and a rim of 360 for the offset.
        float radius = Math.min(centerX * 0.8f, centerY * 0.6f);  // 上下留出读数和上移的位置
        float bubble = radius / 6;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // The rim passed is the radius minus the bubble, so the whole bubble stays inside the
        // circle.
        float[] offset = bubbleOffset(xTilt, yTilt, radius - bubble);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        // Screen y grows downward, so a positive yTilt moves the bubble down and a positive xTilt
        // moves it right.
        canvas.drawCircle(centerX + offset[0], centerY + offset[1], bubble, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // The X reading sits just below the circle and the Y reading just above it, both centred
        // on the x axis.
        canvas.drawText("X: " + xText + "°", centerX, centerY + radius + radius / 8, paint);
        canvas.drawText("Y: " + yText + "°", centerX, centerY - radius - radius / 16, paint);
    }
}
