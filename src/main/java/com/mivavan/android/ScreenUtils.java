/*
 * Converts density-independent pixels to device pixels, rounding to nearest by adding 0.5 before
 * truncation.
 */
package com.mivavan.android;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int pixels(Activity activity, int dips) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) ((dm.density * dips) + 0.5f);
    }
}
