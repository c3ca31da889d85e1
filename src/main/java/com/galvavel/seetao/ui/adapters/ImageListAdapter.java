/*
 * Cuts each image into blocks that fit the content width and shows one block per list row.
 * setImages must run first: it flattens the blocks of all images into one list and records, in a
 * parallel list, which image each block came from. getView puts a block into a BlockedImageView
 * and asks ImageLoader for the image through a target that has no view. When loading completes,
 * the bitmap is handed to that view for that block.
 */
package com.galvavel.seetao.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Image;
import com.galvavel.seetao.ui.widgets.BlockedImageView;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

    private ArrayList<Image> images;
    /**
     * Blocks of all images in display order; a position in this list is a row position.
     */
    private ArrayList<BlockedImageView.ImageBlock> blocks;
    // The image index of the block
    private ArrayList<Integer> imageIndices;

    static class ViewHolder {
        BlockedImageView view;
    }

    /**
     * Screen width minus a side margin on each edge. For example, a 1080 px screen with a 32 px
     * side_margin gives 1016 px.
     */
    public int getContentWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.side_margin) * 2;
    }

    public void setImages(Context context, ArrayList<Image> images) {
        this.images = images;
        // Null or empty input clears both lists, so getCount returns 0 and getView is never asked
        // for a row.
        if(images == null || images.size() == 0) {
            blocks = null;
            imageIndices = null;
        } else {
            int count = images.size();
            int width = getContentWidth(context);
            blocks = new ArrayList<>();
            imageIndices = new ArrayList<>();
            // Blocks and indices are added in step, so both lists always have the same length. For
            // example, if image 0 splits into two blocks and image 1 into one, blocks is [b0, b1,
            // b2] and imageIndices is [0, 0, 1].
            for(int i = 0; i < count; i++) {
                ArrayList<BlockedImageView.ImageBlock> imageBlocks = BlockedImageView.ImageBlock.split(images.get(i), width);
                int len = imageBlocks.size();
                for(int j = 0; j < len; j++) {
                    this.blocks.add(imageBlocks.get(j));
                    this.imageIndices.add(i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return blocks == null ? 0 : blocks.size();
    }

    @Override
    public Object getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frameLayout = (FrameLayout) convertView;
        Context context = parent.getContext();
        // A new FrameLayout with a centred BlockedImageView is built only when there is no
        // recycled view; the holder tag lets later calls reach the image view without searching.
        if(frameLayout == null) {
            frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            BlockedImageView imageView = new BlockedImageView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(params);
            frameLayout.addView(imageView);
            ViewHolder holder = new ViewHolder();
            holder.view = imageView;
            frameLayout.setTag(holder);
        }
        final BlockedImageView imageView = ((ViewHolder) frameLayout.getTag()).view;
        final BlockedImageView.ImageBlock block = (BlockedImageView.ImageBlock) getItem(position);
        final int imageIndex = imageIndices.get(position);
        int width = getContentWidth(context);
        Image image = images.get(imageIndex);
        // The block is set on the view before the load starts, using the same content width that
        // setImages used to split the image.
        imageView.setImageBlock(block, width);
        String url = image.imageUrl;
        ImageAware imageAware = createImageAware(context, block);
        // Only completion is handled: the bitmap goes to the image view and block captured for
        // this call. Start, failure and cancel do nothing.
        ImageLoader.getInstance().displayImage(url, imageAware, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setBlockBitmap(block, bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        return frameLayout;
    }

    /**
     * NonViewAware target, so ImageLoader does not draw into a view itself. Its id is the block's
     * hash code, so each block counts as its own target and requests for different blocks stay
     * separate.
     */
    private static class CustomizeViewAware extends NonViewAware {
        public BlockedImageView.ImageBlock block;
        public CustomizeViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
            super(imageUri, imageSize, scaleType);
        }

        @Override
        public int getId() {
            return block == null ? super.getId() : block.hashCode();
        }
    }

    /**
     * The decoded bitmap is bounded by the full screen width and BlockedImageView.maxTextureSize
     * in height, with FIT_INSIDE scaling, so it fits within both limits.
     */
    ImageAware createImageAware(Context context, BlockedImageView.ImageBlock block) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = BlockedImageView.maxTextureSize;
        ImageSize imageSize = new ImageSize(width, height);
        CustomizeViewAware aware = new CustomizeViewAware(block.getImageUrl(), imageSize, ViewScaleType.FIT_INSIDE);
        aware.block = block;
        return aware;
    }
}
