/*
 * Small helpers: a blank-string test, and image loading that starts a new thread on each call.
 */
package com.sollario.feedapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Utils {
    public static boolean isStringValid(String value) {
        // Null, "" and "   " all count as invalid.
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim());
    }

    /** Loads the image at url off the main thread and shows it in view. */
    public static void loadImage(ImageView view, String url) {
        if (!isStringValid(url)) {
            return;
        }
        // Each call starts its own thread, with no caching and no cancelling.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The bitmap is set through post, because views may be changed only on the main
                // thread; on failure the trace is printed and the view is left as it was.
                view.post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
