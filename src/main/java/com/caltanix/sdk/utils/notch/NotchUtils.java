/*
 * Turns the window's display cutout into a DisplayMarginSize of safe insets.
 */
package com.caltanix.sdk.utils.notch;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class NotchUtils {

    /** The cutout's insets, or null when the display has none. */
    public static DisplayMarginSize getDisplayMargin(Activity activity) {
        // Root insets are null until the decor view is attached to a window, so calling this too
        // early also answers null.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        return new DisplayMarginSize(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }
}
