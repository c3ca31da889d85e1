/*
 * Draws its bitmap by hand inside an inset of borderWidth on each side, instead of using
 * ImageView's own drawing. The rectangles come from the scale type: CENTER_CROP fills the inset
 * area and trims the excess from the middle of the bitmap, and any other type fits the whole
 * bitmap and centers it. The drawable must be a BitmapDrawable, because onDraw casts it to reach
 * the bitmap.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BorderedImageView extends ImageView {

    private Paint paint;
    /**
     * Inset in pixels on each side; init converts it from dp, and with the starting value of 0 it
     * stays 0.
     */
    private int borderWidth = 0;

    private PaintFlagsDrawFilter drawFilter = null;

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public BorderedImageView(Context context) {
        super(context);
        init();
    }

    public BorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Must run after the constructor's super call, because getResources() needs the view's
        // context.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10.0f);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setBackgroundColor(Color.TRANSPARENT);
        // The software layer uses this paint, with bitmap filtering and anti-aliasing, when the
        // view is composited.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so nothing ImageView would draw appears; only the bitmap
        // drawn below is painted.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return;
        }

        drawable.setAntiAlias(true);

        Bitmap originalBmp = drawable.getBitmap();

        int originalWidth = originalBmp.getWidth();
        int originalHeight = originalBmp.getHeight();

        int borderedWidth = getWidth() - borderWidth * 2;
        int borderedHeight = getHeight() - borderWidth * 2;

        // Zero sizes are skipped because computeRects divides by the inset sizes and, in fit mode,
        // by a factor derived from the bitmap sizes.
        if (borderedHeight == 0 || borderedWidth == 0 || originalWidth == 0 || originalHeight == 0)
            return;

        computeRects(this.srcRect, this.dstRect, originalWidth, originalHeight, borderedWidth, borderedHeight);

        Bitmap bmp = originalBmp;
        canvas.drawBitmap(bmp, srcRect, dstRect, null);
    }

    /**
     * Fills srcRect with the part of the bitmap to use and dstRect with where it goes, both
     * centered. The factors are bitmap pixels per view pixel along each axis.
     */
    private void computeRects(Rect srcRect, Rect dstRect, int originalWidth, int originalHeight, int borderedWidth, int borderedHeight) {
        boolean cropImage = getScaleType() == ScaleType.CENTER_CROP;
        float factorWidth = (float) originalWidth / borderedWidth;
        float factorHeight = (float) originalHeight / borderedHeight;
        int croppedWidth;
        int croppedHeight;
        int borderedWidthFinal;
        int borderedHeightFinal;
        if (cropImage) {
            // The smaller factor keeps the scaled image covering both axes. An 800x400 bitmap in a
            // 200x200 area gives factors 4 and 2; 2 crops the source to 400x400 at columns 200 to
            // 600, and that fills the area.
            float factorMax = Math.min(factorHeight, factorWidth);
            croppedHeight = (int) (factorMax * borderedHeight);
            croppedWidth = (int) (factorMax * borderedWidth);
            borderedHeightFinal = borderedHeight;
            borderedWidthFinal = borderedWidth;
        } else {
            // The larger factor keeps the whole bitmap inside the area. The same 800x400 bitmap
            // uses 4, is drawn 200x100, and is centered at rows 50 to 150.
            float factorMax = Math.max(factorHeight, factorWidth);
            croppedHeight = originalHeight;
            croppedWidth = originalWidth;
            borderedHeightFinal = (int) (originalHeight / factorMax);
            borderedWidthFinal = (int) (originalWidth / factorMax);
        }
        // Any surplus is split between both sides; odd remainders lose a pixel to integer
        // division.
        srcRect.left = (originalWidth - croppedWidth) / 2;
        srcRect.right = srcRect.left + croppedWidth;
        srcRect.top = (originalHeight - croppedHeight) / 2;
        srcRect.bottom = srcRect.top + croppedHeight;
        dstRect.left = borderWidth + (borderedWidth - borderedWidthFinal) / 2;
        dstRect.right = dstRect.left + borderedWidthFinal;
        dstRect.top = borderWidth + (borderedHeight - borderedHeightFinal) / 2;
        dstRect.bottom = dstRect.top + borderedHeightFinal;
    }
}
