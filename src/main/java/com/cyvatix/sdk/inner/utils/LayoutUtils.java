/*
 * Stateless helpers for views built in code: a dp to pixel conversion, and thin wrappers that
 * create RelativeLayout and FrameLayout params.
 */
package com.cyvatix.sdk.inner.utils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Sizes and layout params for views built in code.
 */
public class LayoutUtils {

    public static int dip2px(int dip, Context context) {
        // Adding 0.5 rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static RelativeLayout.LayoutParams relativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams frameParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
