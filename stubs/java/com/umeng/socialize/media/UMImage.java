/*
 * Stand-in for umeng social's UMImage (the SDK is not served): the image of a share, by URL or as
 * a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return url != null ? url : "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
