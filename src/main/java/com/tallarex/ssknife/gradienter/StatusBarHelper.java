/*
 * Tints the status bar with a darkened colour on Lollipop and later, where setStatusBarColor
 * exists; on older versions it does nothing.
 */
package com.tallarex.ssknife.gradienter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {
    /**
     * 设置状态栏颜色，alpha 为加深程度（0 不变，255 全黑）
     */
    public static void setColor(Activity activity, int alpha, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the status bar
        // background, and the colour set below would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    static int darken(int color, int alpha) {
        // Example: colour rgb(200, 100, 0) with alpha 51 gives a = 0.8 and (160, 80, 0); adding
        // 0.5 rounds to nearest, and the original alpha channel is dropped.
        float a = 1 - alpha / 255f;
        return Color.rgb((int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5));
    }
}
