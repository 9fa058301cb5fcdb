/*
 * Resolves the SDK's images and sizes by resource name, through the context held by
 * PlatformManager, which is read again on every call. initLayout fills the shared bitmap map in
 * OrientationConfig for a layout before that layout draws.
 */
package com.cyvatix.sdk.inner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvatix.sdk.inner.platform.PlatformManager;

/**
 * Resources of the SDK's own views, looked up by name with the SDK's context.
 */
public class uiUtils {

    public enum LAYOUT {
        NOTICE
    }

    private static Context context() {
        return PlatformManager.getInstance().getContext();
    }

    public static int getResourceId(String name, String type) {
        Context context = context();
        // getIdentifier returns 0 when no resource has this name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 解码同名 mipmap 图片，没有时返回 null
     */
    public static Bitmap getBitmap(String name) {
        return BitmapFactory.decodeResource(context().getResources(), getResourceId(name, "mipmap"));
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Loads the images a built-in layout draws into OrientationConfig.getBitmaps().
     */
    public static void initLayout(LAYOUT layout, Context context) {
        if (layout == LAYOUT.NOTICE) {
            for (String name : new String[]{"qiqu_notice", "qiqu_cb_checked", "qiqu_cb_unchecked"}) {
                // Entries are keyed by image name and overwritten on each call, so calling it
                // again reloads all three images.
                OrientationConfig.getBitmaps().put(name, getBitmap(name));
            }
        }
    }
}
