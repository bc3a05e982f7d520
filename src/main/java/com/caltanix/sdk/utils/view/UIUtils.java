/*
 * Scales pixel sizes by one global factor; with the default 1, 14 becomes 14.0.
 */
package com.caltanix.sdk.utils.view;

public class UIUtils {
    public static float mScaleFactor = 1f;

    public static float getScaleTextPixels(int pixels) {
        return pixels * mScaleFactor;
    }
}
