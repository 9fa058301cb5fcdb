/*
 * Global state shared by the SDK's views: a static orientation flag and one static map from name
 * to bitmap.
 */
package com.cyvatix.sdk.inner.ui;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's screen orientation (0 landscape, 1 portrait), set by init, and the images loaded by
 * uiUtils.initLayout, by name.
 */
public class OrientationConfig {

    public static int orientation;

    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * Returns the live map, not a copy, so every caller's puts are seen by every reader.
     */
    public static Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }
}
