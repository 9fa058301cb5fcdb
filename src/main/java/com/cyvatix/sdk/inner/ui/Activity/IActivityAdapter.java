/*
 * Locks an activity to landscape when OrientationConfig.orientation is 0, and to portrait for any
 * other value, so a value other than 0 or 1 also gives portrait.
 */
package com.cyvatix.sdk.inner.ui.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.cyvatix.sdk.inner.ui.OrientationConfig;

/**
 * Gives the SDK's activities the game's orientation.
 */
public class IActivityAdapter {

    public static void setActivityOrientation(Activity activity) {
        activity.setRequestedOrientation(OrientationConfig.orientation == 0
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
