/*
 * Writes the requested display cutout mode straight into the given window layout parameters.
 */
package com.dranerel.android.businesscalendar.trail;

import android.view.WindowManager;

public class WindowAttributesHelper {
    public static void setCutoutMode(final WindowManager.LayoutParams params, final int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
