/*
 * Shows a tall image as a stack of horizontal strips so that no single drawn bitmap has to exceed
 * the GPU texture limit. ImageBlock.split decides how many strips an image needs at a given
 * display width and gives each one its index and height in source pixels. Each view gets one block
 * through setImageBlock, which fixes its measured size from the target width. setBlockBitmap then
 * crops that block's strip out of a decoded bitmap, accepting it only if the block still matches.
 * The view draws the cropped strip stretched over its whole area.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.view.View;

import com.galvavel.seetao.model.entities.Image;
import com.galvavel.seetao.ui.helpers.BitmapHelper;

import java.util.ArrayList;

public class BlockedImageView extends View {
    /**
     * The texture limit queried here is raised to at least this value, so maxTextureSize is never
     * below 2048.
     */
    private static final int DEFAULT_MAX_SIZE = 2048;
    public static int maxTextureSize;

    static {int[] values = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, values, 0);
        int max_gl_texture_size = Math.max(values[0], DEFAULT_MAX_SIZE);
        maxTextureSize = max_gl_texture_size;
    }

    public static class ImageBlock {
        /**
         * Taken from maxTextureSize when the class loads, so it is at least 1024; it is the
         * largest strip height allowed on screen.
         */
        public static final int HALF_MAX_TEXTURE_SIZE = maxTextureSize / 2;
        int imageHeight;
        int imageWidth;
        int blockHeight;
        /**
         * Height in source pixels of every block but the last; for a single-block image it equals
         * the full height.
         */
        int nominalHeight;
        int index;
        String imageUrl;

        public boolean isFirst(){
            return index == 0;
        }

        public String getImageUrl(){
            return imageUrl;
        }

        public boolean isWhole(){
            return blockHeight == imageHeight;
        }

        /**
         * Rebuilds the count split produced: the full height divided by the nominal height,
         * rounded up. For 5000 and 2048 that is 2 with a remainder, so 3; for 4096 and 2048 it is
         * exactly 2.
         */
        public int getBlockCount() {
            if (blockHeight == imageHeight) {
                return 1;
            } else if (imageHeight % nominalHeight ==0){
                return imageHeight / nominalHeight;
            } else {
                return imageHeight / nominalHeight + 1;
            }
        }

        public boolean isLast(){
            int blockNumber = getBlockCount();
            return index == blockNumber - 1;
        }

        @Override
        public boolean equals(Object o) {
            boolean ret = false;
            if (o != null) {
                if (o == this) {
                    ret = true;
                } else if (o instanceof ImageBlock) {
                    ImageBlock that = (ImageBlock) o;
                    // Blocks match by image URL and index alone, so a bitmap loaded for the same
                    // strip of the same image is accepted even if it comes from another ImageBlock
                    // instance.
                    if (this.imageUrl.equals(that.imageUrl) && this.index == that.index) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("blockIndex:" + index + " ");
            builder.append("blockHeight: " + blockHeight);
            return builder.toString();
        }

        @Override
        public int hashCode() {
            // Built from the same URL and index that equals compares, so equal blocks always hash
            // alike.
            String string = imageUrl + index;
            return string.hashCode();
        }

        /**
         * Heights are kept in source pixels, and ratio maps them to display pixels. The returned
         * list always holds at least one block.
         */
        public static ArrayList<ImageBlock> split(final Image image, int targetImageWidth) {
            float ratio = targetImageWidth / image.width;
            int imageHeight = (int) (image.height * ratio);
            int height = (int) image.height;
            int width = (int) image.width;
            ArrayList<ImageBlock> ret = new ArrayList<>(1);
            // An image whose displayed height is under half the texture limit stays whole: one
            // block spanning its full source height.
            if (imageHeight < HALF_MAX_TEXTURE_SIZE) {
                ImageBlock block = new ImageBlock();
                block.imageHeight = height;
                block.imageWidth = width;
                block.nominalHeight = height;
                block.blockHeight = height;
                block.index = 0;
                block.imageUrl = image.imageUrl;
                ret.add(block);
            } else {
                // The on-screen strip limit is converted back to source pixels. With a ratio of 1,
                // HALF_MAX_TEXTURE_SIZE 2048 and a source height of 5000, the blocks are 2048,
                // 2048 and 904.
                int blockNominalHeight = (int) (HALF_MAX_TEXTURE_SIZE / ratio);
                int blockNumber = 1;
                if (height % blockNominalHeight == 0){
                    blockNumber = height / blockNominalHeight;
                } else {
                    blockNumber = height /  blockNominalHeight + 1;
                }
                for (int i = 0; i < blockNumber; i++) {
                    ImageBlock block = new ImageBlock();
                    block.nominalHeight =  blockNominalHeight;
                    block.imageHeight = height;
                    block.imageWidth = width;
                    block.index = i;
                    block.imageUrl = image.imageUrl;
                    // The last block takes whatever height is left, so the block heights add up to
                    // the source height.
                    block.blockHeight = i == blockNumber - 1 ? height - block.nominalHeight * i : block.nominalHeight;
                    ret.add(block);
                }
            }

            return ret;
        }
    }

    private ImageBlock imageBlock;
    private Bitmap bitmap;
    private int width;
    private int height;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public BlockedImageView(Context context) {
        super(context);
        init();
    }

    public BlockedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlockedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Drops any previous strip bitmap, so the view draws nothing until setBlockBitmap supplies the
     * new one. Size comes from the width ratio: a target width of 500, an image width of 1000 and
     * a block height of 904 give a height of 452.
     */
    public void setImageBlock(ImageBlock imageBlock, int targetWidth) {
        this.imageBlock = imageBlock;
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        width = targetWidth;
        float ratio = (float) width / imageBlock.imageWidth;
        height = (int) (ratio * imageBlock.blockHeight);
        requestLayout();
    }

    public ImageBlock getImageBlock() {
        return imageBlock;
    }

    /**
     * Ignored unless the block equals the one currently assigned, so a late result for a block
     * that has since been replaced is dropped.
     */
    public void setBlockBitmap(ImageBlock block, Bitmap bitmapOriginal) {
        if (block == null || !block.equals(imageBlock)) {
            return;
        }
        ImageBlock imageBlock = this.imageBlock;
        if (imageBlock != null) {
            // The decoded bitmap may be scaled relative to the source image. For example, a
            // 500-pixel-wide bitmap of a 1000-pixel image gives a ratio of 0.5, and block index 1
            // with nominal height 2048 is cropped from row 1024 to row 2048.
            float ratio = bitmapOriginal.getWidth() / (float) imageBlock.imageWidth;
            Rect cropRect = new Rect();
            cropRect.left = 0;
            cropRect.right = bitmapOriginal.getWidth();
            cropRect.top = (int) (imageBlock.nominalHeight * imageBlock.index * ratio);
            cropRect.bottom = cropRect.top + (int) (imageBlock.blockHeight * ratio);
            dstRect.left = 0;
            dstRect.right = width;
            dstRect.top = 0;
            dstRect.bottom = height;
            bitmap = BitmapHelper.cropBitmap(getContext(), bitmapOriginal, cropRect);
            // If cropping yields no bitmap, srcRect keeps its old values and onDraw skips drawing
            // because bitmap is null.
            if (bitmap != null) {
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.bottom = bitmap.getHeight();
                srcRect.right = bitmap.getWidth();
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a block has set both dimensions they override the parent's measure specs; until
        // then the default View measurement applies.
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole cropped strip is scaled into the full view, so any rounding between source and
        // display height is absorbed here.
        if (bitmap != null && imageBlock != null) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

}
