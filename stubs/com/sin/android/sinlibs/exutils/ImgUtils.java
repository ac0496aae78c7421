// Stand-in for sinlibs (not served by any registry): only what this app calls.
package com.sin.android.sinlibs.exutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class ImgUtils {
    /**
     * @return the image at url, or null when it can't be had
     */
    public static Bitmap getBitmap(Context context, String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
