/*
 * Looks up resource ids by name and type in the given context's own package and shows short
 * toasts. It also makes bitmaps: a QR code drawn from text, and an image downloaded over HTTP. The
 * bitmap helpers catch every exception, print it and return null instead.
 */
package com.cyvatix.sdk.inner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks resources up by name in the app's package, and small UI helpers.
 */
public class ResUtil {

    private static int getResId(Context context, String name, String type) {
        // Returns 0 when no resource matches, so a misspelt name shows up only when the id is
        // used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static void showToast(Context context, String text) {
        // Toasts need a thread with a looper, normally the UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 生成二维码图片，失败时返回 null
     */
    public static Bitmap createQrCode(String text) {
        try {
            // Side length in pixels; the encoder scales the QR modules to fill 400 by 400.
            int size = 400;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // BitMatrix is read as (x, y) while the pixel array is row by row, so pixel
                    // (x, y) sits at y * size + x; set bits become black.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 uses 4 bytes per pixel, so this bitmap takes 400 * 400 * 4 = 640,000
            // bytes.
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 下载网络图片，失败时返回 null
     */
    public static Bitmap loadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A 10 s connect timeout and a 15 s read timeout limit how long the call blocks; this
            // is network I/O, which Android does not allow on the main thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null when the body cannot be decoded as an image, so null can
            // come back without an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
