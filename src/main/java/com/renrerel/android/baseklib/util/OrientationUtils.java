package com.renrerel.android.baseklib.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationUtils {

    /**
     * Keeps the activity in portrait orientation.
     */
    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Lets the activity follow the orientation of the device again.
     */
    public static void unlockOrientation(Activity activity) {
        // UNSPECIFIED hands the choice back to the system, which undoes lockOrientationPortrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
