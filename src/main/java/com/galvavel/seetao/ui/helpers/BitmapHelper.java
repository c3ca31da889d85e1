/*
 * Builds new bitmaps from existing ones or from views: center crops, solid fills, rectangle and
 * bottom crops, and downscaled blurred copies. Every allocation goes through createBitmap, which
 * always uses RGB_565, so results have no alpha channel. The other methods copy pixels by drawing
 * the source through a Canvas between source and destination rectangles. Several of them catch
 * OutOfMemoryError and return null instead, so callers must check for null.
 */
package com.galvavel.seetao.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.obritix.StackBlurManager;

public class BitmapHelper {

    private static final String TAG = "BitmapHelper";
    /**
     * Blur radius passed to StackBlurManager by both blurring methods.
     */
    private static final int BLUR_RADIUS = 6;

    public static Bitmap createCenterCropBitmap(Context context, Bitmap src, int width, int height) {
        // Stays null when src is null or the allocation runs out of memory.
        Bitmap bitmap = null;
        if (src != null) {
            int bw = src.getWidth();
            int bh = src.getHeight();

            float ratioW = (float)width/bw;
            float ratioH = (float)height/bh;
            // The larger ratio makes the scaled source cover the whole target, so the excess on
            // one axis is cut equally from both sides.
            float ratio = Math.max(ratioW, ratioH);
            try {
                Bitmap target = createBitmap(context, width, height);
                Canvas canvas = new Canvas(target);
                Rect srcRect = new Rect();
                Rect dstRect = new Rect();
                // Size of the source region that maps onto the target, e.g. a 400x200 source into
                // 100x100 gives ratio 0.5, a 200x200 region, and srcRect 100..300 across, 0..200
                // down.
                int is = (int)(width / ratio);
                int is_h = (int)(height / ratio);
                srcRect.left = (bw - is)/2;
                srcRect.right = srcRect.left + is;
                srcRect.top = (bh - is_h)/2;
                srcRect.bottom = srcRect.top + is_h;
                dstRect.top = 0;
                dstRect.bottom = height;
                dstRect.left = 0;
                dstRect.right = width;
                canvas.drawBitmap(src, srcRect, dstRect, null);
                bitmap = target;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "out of memory when create bitmap");
            }
        }
        return bitmap;
    }

    public static Bitmap createColoredBitmap(Context context, int width, int height, int color) {
        Bitmap shareBitmap = null;

        try {
            shareBitmap = createBitmap(context, width, height);
            Canvas cas = new Canvas(shareBitmap);
            cas.drawColor(color);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory when create bitmap");
            shareBitmap = null;
        }

        return shareBitmap;
    }

    public static Bitmap cropBitmap(Context context, Bitmap source, Rect cropBounds) {
        Bitmap target = null;
        try {
            // A zero or negative crop size makes the allocation throw; that exception is caught
            // below and also yields null.
            target = createBitmap(context, cropBounds.width(), cropBounds.height());
            Canvas canvas = new Canvas(target);

            Rect to = new Rect();
            to.left = 0;
            to.right = cropBounds.width();
            to.top = 0;
            to.bottom = cropBounds.height();
            canvas.drawBitmap(source, cropBounds, to, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
        return target;
    }

    public static Bitmap cropBottom(Context context, Bitmap src, int l) {
        // When src is no taller than l, the same instance is returned, so the result is not always
        // a new bitmap.
        if (src.getHeight() > l) {
            try {
                Bitmap bitmap = createBitmap(context, src.getWidth(), l);
                Canvas canvas = new Canvas(bitmap);
                Rect srcRect = new Rect();
                Rect dstRect = new Rect();
                // Keeps the last l rows, e.g. height 500 and l 200 copy rows 300..500.
                srcRect.top = src.getHeight() - l;
                srcRect.left = 0;
                srcRect.right = src.getWidth();
                srcRect.bottom = srcRect.top + l;
                dstRect.top = 0;
                dstRect.bottom = l;
                dstRect.left = 0;
                dstRect.right = src.getWidth();

                canvas.drawBitmap(src, srcRect, dstRect, null);
                src = bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        return src;
    }

    public static final Bitmap createBitmap(Context context, int width, int height) {
        Bitmap img;
        // From API 17 the display metrics give the bitmap the display's density. No
        // OutOfMemoryError is caught here; callers handle it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics halloDM = context.getResources().getDisplayMetrics();
            img = Bitmap.createBitmap(halloDM, width, height, Bitmap.Config.RGB_565);
        } else {
            img = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        return img;
    }

    public static final Bitmap createBlurredViewBitmap(View view, int downscale) {
        if (view != null) {
            Context context = view.getContext();
            Bitmap screenCapture = null;
            float div = (float) downscale;

            // Uses the measured size, so an unmeasured view reports 0 and the method returns null.
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            // Dividing shrinks the capture, e.g. a 1080x1920 view with downscale 4 gives 270x480.
            float fWidth = (float) width / div;
            float fHeight = (float) height / div;
            int iHeight = (int) fHeight;
            int iWidth = (int) fWidth;

            if (iHeight != 0 && iWidth != 0) {
                screenCapture = createBitmap(context, iWidth, iHeight);

                if (screenCapture != null) {
                    Canvas pcb = new Canvas(screenCapture);
                    // Scaling the canvas by the same factor lets the full-size view draw into the
                    // small bitmap.
                    pcb.scale(1 / div, 1 / div);
                    view.draw(pcb);

                    StackBlurManager stackBlurManager = new StackBlurManager(screenCapture);

                    // Only the blur step is guarded; on OutOfMemoryError the method falls through
                    // to return null.
                    try {
                        return stackBlurManager.blur(BLUR_RADIUS);
                    } catch (OutOfMemoryError e) {}
                }
            }
        }
        return null;
    }

    public static final Bitmap createDownscaledBlurredBitmap(Context context, Bitmap src, int div) {
        Bitmap blurredBitmap = null;
        if (src != null) {
            float ratio = (float) 1 / (float) div;
            // Both sides are scaled by 1/div and truncated, e.g. 800x600 with div 4 gives 200x150;
            // a side truncated to 0 returns null.
            int downscalingWidth = (int) ((float) src.getWidth() * ratio);
            int downscalingHeight = (int) ((float) src.getHeight() * ratio);
            if (downscalingWidth == 0 || downscalingHeight == 0) {
                return null;
            }
            blurredBitmap = createBitmap(context, downscalingWidth, downscalingHeight);
            if (blurredBitmap != null) {

                Canvas pcb = new Canvas(blurredBitmap);
                Rect sRect = new Rect();
                Rect dRect = new Rect();

                sRect.top = 0;
                sRect.left = 0;
                sRect.right = src.getWidth();
                sRect.bottom = src.getHeight();
                dRect.top = 0;
                dRect.bottom = downscalingHeight;
                dRect.left = 0;
                dRect.right = downscalingWidth;

                // Drawing the whole source into the smaller rectangle does the downscaling; the
                // blurred result then replaces that intermediate bitmap.
                pcb.drawBitmap(src, sRect, dRect, null);

                StackBlurManager stackBlurManager = new StackBlurManager(blurredBitmap);
                blurredBitmap = stackBlurManager.blur(BLUR_RADIUS);
            }
        }

        return blurredBitmap;
    }
}
