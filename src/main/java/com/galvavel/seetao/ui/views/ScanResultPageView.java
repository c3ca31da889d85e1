/*
 * Builds a tilted photo collage for one scene: each of up to four items becomes a bordered image
 * loaded from its URL, added as a child, and placed by an item layout picked by the item count.
 * Sizes, margins and tilts are fixed design values for a 360 × 640 dp screen, stretched per axis
 * by the device's real size in dp. A tap on an image is passed to the listener with that image's
 * index in the scene's item list. setScene drops all earlier children before building the new set.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.model.scan.ScanResult;
import com.galvavel.seetao.ui.widgets.BorderedImageView;

import java.util.ArrayList;

public class ScanResultPageView extends FrameLayout {

    private static final String TAG = "ScanResultPageView";

    /**
     * Images created for the current scene, cleared together with the children in setScene.
     */
    private ArrayList<ImageView> itemViews = new ArrayList<>();

    private ScanResult.Scene scene;

    /**
     * Replaced on each non-empty scene; an empty scene leaves the previous one in place.
     */
    private AbsItemLayout itemLayout;

    OnItemClickListener onItemClickListener = null;

    private float heightScale = 1.0f;
    private float widthScale = 1.0f;
    /**
     * Reference screen size in dp that the layout values were designed for.
     */
    private static final float OriginalHeight = 640.0f;
    private static final float OriginalWidth = 360.0f;

    // region ui lifecycle

    public ScanResultPageView(Context context) {
        super(context);

        init();
    }

    public ScanResultPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ScanResultPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Rotated images can reach past their slots and past this view's bounds, so children are
        // not clipped.
        setClipChildren(false);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Ratio of the screen size in dp to the reference: a 1440 × 2560 px screen at density 3.5
        // is about 411 × 731 dp, giving widthScale and heightScale of about 1.143.
        heightScale = (displayMetrics.heightPixels / displayMetrics.density) / OriginalHeight;
        widthScale = (displayMetrics.widthPixels / displayMetrics.density) / OriginalWidth;
    }

    // endregion

    // region accessible methods

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The field is read at click time, so a listener set after setScene still receives taps.
        onItemClickListener = listener;
    }

    public void setScene(ScanResult.Scene scene) {
        // scene must be non-null since its items are read; a null item list just leaves the view
        // empty.
        removeAllViews();
        itemViews.clear();
        this.scene = scene;
        populateItems(scene.items);
    }

    private void populateItems(ArrayList<ScanResult.SceneItem> items) {
        // The collage has layouts for one to four images; further items are left out.
        int count = items == null ? 0 : Math.min(items.size(), 4);
        if (count == 0) {
            return;
        }

        itemLayout = createLayout(count, widthScale, heightScale);

        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click handler reports its own position.
            final int itemIndex = i;
            BorderedImageView image = new BorderedImageView(getContext());
            itemViews.add(image);

            ScanResult.SceneItem item = items.get(i);
            ImageLoader.getInstance().displayImage(item.targetImageUrl, image);
            // The view is added before layoutItem so it already has the parent's default layout
            // params for the layout to adjust.
            addView(image);

            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemIndex);
                    }
                }
            });

            itemLayout.layoutItem(this, image, i);
        }
    }

    private static AbsItemLayout createLayout(int count, float widthScale, float heightScale) {
        AbsItemLayout layout = null;
        // count is always 1 to 4 when called from populateItems, so the default branch, which
        // returns null, is not reached from there.
        switch (count) {
            case 1: {
                layout = new OneItemLayout(widthScale, heightScale);
                break;
            }
            case 2: {
                layout = new TwoItemLayout(widthScale, heightScale);
                break;
            }
            case 3: {
                layout = new ThreeItemLayout(widthScale, heightScale);
                break;
            }
            case 4: {
                layout = new FourItemLayout(widthScale, heightScale);
                break;
            }
            default: {
                Log.e(TAG, "unavailable layout");
            }
        }

        return layout;
    }

    // endregion

    // region utilities

    private static int dpToPx(float dip, DisplayMetrics displayMetrics) {
        // Fractional pixels are truncated by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);
    }

    // endregion

    private static abstract class AbsItemLayout {

        /**
         * Width and height factors from init, applied to every horizontal and vertical value
         * respectively.
         */
        protected float scaleX = 1;
        protected float scaleY = 1;

        public AbsItemLayout(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        /**
         * Sets the size, margins and rotation of the image at position index in the parent; called
         * once per image right after it is added.
         */
        public abstract void layoutItem(FrameLayout parent, ImageView subview, int index);

    }

    private static class OneItemLayout extends AbsItemLayout {

        public OneItemLayout(float scaleX, float scaleY) {
            super(scaleX, scaleY);
        }

        @Override
        public void layoutItem(FrameLayout parent, ImageView subview, int index) {
            // Only checked when assertions are enabled; otherwise any index gets the same single
            // slot.
            assert index == 0;

            DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();

            FrameLayout.LayoutParams params = (LayoutParams) subview.getLayoutParams();
            // Scaling is applied to the dp value before conversion: at scale 1 and density 3 the
            // image is 819 × 1068 px.
            int width = dpToPx(273 * scaleX, displayMetrics);
            int height = dpToPx(356 * scaleY, displayMetrics);

            // Only a view without params gets a new object; otherwise the existing one is changed
            // in place and set back so the change is applied.
            if (params == null) {
                params = new FrameLayout.LayoutParams(width, height);
            }

            params.width = width;
            params.height = height;
            params.topMargin = dpToPx(77 * scaleY, displayMetrics);
            // Horizontally centred, so no left margin is needed.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            subview.setLayoutParams(params);
            // Rotation turns around the view's centre, leaving the margins and size as set.
            subview.setRotation(-4.6f);
        }
    }

    private static class TwoItemLayout extends AbsItemLayout {

        public TwoItemLayout(float scaleX, float scaleY) {
            super(scaleX, scaleY);
        }

        @Override
        public void layoutItem(FrameLayout parent, ImageView subview, int index) {
            DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
            // Index 0 is the large image near the top; index 1 is the small one lower right,
            // tilted the other way. Any other index is left untouched.
            if (index == 0) {
                int width = dpToPx(215 * scaleX, displayMetrics);
                int height = dpToPx(275 * scaleY, displayMetrics);
                FrameLayout.LayoutParams params = (LayoutParams) subview.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(width, height);
                }
                params.width = width;
                params.height = height;
                params.topMargin = dpToPx(70 * scaleY, displayMetrics);
                params.leftMargin = dpToPx(68 * scaleX, displayMetrics);
                subview.setLayoutParams(params);
                subview.setRotation(-20f);

            } else if (index == 1) {
                int width = dpToPx(103 * scaleX, displayMetrics);
                int height = dpToPx(130 * scaleY, displayMetrics);
                FrameLayout.LayoutParams params = (LayoutParams) subview.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(width, height);
                }
                params.width = width;
                params.height = height;
                params.topMargin = dpToPx(356 * scaleY, displayMetrics);
                params.leftMargin = dpToPx(193 * scaleX, displayMetrics);
                subview.setLayoutParams(params);
                subview.setRotation(32f);
            }
        }
    }

    private static class ThreeItemLayout extends AbsItemLayout {

        public ThreeItemLayout(float scaleX, float scaleY) {
            super(scaleX, scaleY);
        }

        @Override
        public void layoutItem(FrameLayout parent, ImageView subview, int index) {
            DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();

            int width;
            int height;
            int leftMargin;
            int topMargin;
            float rotation;

            if (index == 0) {
                // Values here are converted to pixels first and scaled afterwards: at density 3
                // and widthScale 1.143, 192 dp becomes 576 px and then 658 px.
                width = dpToPx(192, displayMetrics);
                height = dpToPx(253, displayMetrics);
                leftMargin = dpToPx(88, displayMetrics);
                topMargin = dpToPx(55, displayMetrics);
                rotation = -13f;
            } else if (index == 1) {
                width = dpToPx(99, displayMetrics);
                height = dpToPx(128, displayMetrics);
                leftMargin = dpToPx(45, displayMetrics);
                topMargin = dpToPx(329, displayMetrics);
                rotation = 6.2f;
            } else {
                width = dpToPx(108, displayMetrics);
                height = dpToPx(140, displayMetrics);
                leftMargin = dpToPx(188, displayMetrics);
                topMargin = dpToPx(329, displayMetrics);
                rotation = 26.7f;
            }

            FrameLayout.LayoutParams params = (LayoutParams) subview.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(width, height);
            }
            // Each value is truncated twice, once in dpToPx and once here, so results can differ
            // by a pixel from OneItemLayout's way of scaling in dp first.
            params.width = (int) (width * scaleX);
            params.height = (int) (height * scaleY);
            params.leftMargin = (int) (leftMargin * scaleX);
            params.topMargin = (int) (topMargin * scaleY);
            subview.setLayoutParams(params);
            subview.setRotation(rotation);
        }
    }

    private static class FourItemLayout extends AbsItemLayout {

        public FourItemLayout(float scaleX, float scaleY) {
            super(scaleX, scaleY);
        }

        @Override
        public void layoutItem(FrameLayout parent, ImageView subview, int index) {
            DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();

            int width;
            int height;
            int leftMargin;
            int topMargin;
            float rotation;

            // Slots run top-left, top-right (the largest), lower-left and lower-right, each with
            // its own tilt.
            if (index == 0) {
                width = dpToPx(100, displayMetrics);
                height = dpToPx(130, displayMetrics);
                leftMargin = dpToPx(43, displayMetrics);
                topMargin = dpToPx(110, displayMetrics);
                rotation = -16.3f;
            } else if (index == 1) {
                width = dpToPx(140, displayMetrics);
                height = dpToPx(197, displayMetrics);
                topMargin = dpToPx(65, displayMetrics);
                leftMargin = dpToPx(171, displayMetrics);
                rotation = 8.4f;
            } else if (index == 2) {
                width = dpToPx(131, displayMetrics);
                height = dpToPx(171, displayMetrics);
                topMargin = dpToPx(266, displayMetrics);
                leftMargin = dpToPx(42, displayMetrics);
                rotation = 15.7f;
            } else {
                width = dpToPx(115, displayMetrics);
                height = dpToPx(150, displayMetrics);
                topMargin = dpToPx(287, displayMetrics);
                leftMargin = dpToPx(206, displayMetrics);
                rotation = -7f;
            }

            FrameLayout.LayoutParams params = (LayoutParams) subview.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(width, height);
            }
            // Same convert-then-scale order as ThreeItemLayout.
            params.width = (int) (width * scaleX);
            params.height = (int) (height * scaleY);
            params.topMargin = (int) (topMargin * scaleY);
            params.leftMargin = (int) (leftMargin * scaleX);
            subview.setLayoutParams(params);
            subview.setRotation(rotation);

        }
    }

    public interface OnItemClickListener {
        /**
         * itemIndex is the position in the scene's item list, 0 to 3.
         */
        void onItemClick(int itemIndex);
    }
}
