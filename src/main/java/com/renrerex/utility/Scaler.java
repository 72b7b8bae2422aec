package com.renrerex.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Scaler {

    // Screen size, in pixels, the layouts were designed for.
    private static final double DESIGN_WIDTH = 720;
    private static final double DESIGN_HEIGHT = 1280;

    /**
     * Returns {x, y}: the screen's width and height over the design size, e.g. 1080 x 1920 gives
     * {1.5, 1.5}.
     */
    public static double[] getScalingFactor(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new double[]{metrics.widthPixels / DESIGN_WIDTH, metrics.heightPixels / DESIGN_HEIGHT};
    }
}
