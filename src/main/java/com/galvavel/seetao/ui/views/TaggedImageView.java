/*
 * Shows a tagged image inside a frame, loads it through Universal Image Loader, and lays a
 * clickable tag view over each image tag plus a row of text labels along the image's bottom edge.
 * bindImageWithThumbnail resets state, returns the previous image's tag and label views to their
 * pools, and starts the load with this view as the listener. The load callbacks set imageLoaded,
 * and if tags were requested, showTagsAndLabels creates the overlays lazily. PhotoViewAttacher
 * reports the image's display rectangle after each matrix change and each layout, and
 * updateTagPositions maps every tag from image coordinates into that rectangle. Taps toggle tag
 * visibility and notify the click listener, and captureBitmap redraws the image and its tags into
 * a smaller bitmap.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.model.entities.TaggedImage;
import com.galvavel.seetao.ui.helpers.BitmapHelper;
import com.galvavel.seetao.ui.widgets.FlexibleHeightImageView;
import com.galvavel.seetao.utils.ImageHelper;

import java.util.ArrayList;
import java.util.Stack;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as the image loader's listener itself, so load results for the bound URL decide when tags
 * may appear.
 */
public class TaggedImageView extends FrameLayout implements ImageLoadingListener {
    private static final String TAG
            = TaggedImageView.class.getSimpleName();
    private static final boolean DEBUG
            = false;

    /**
     * Lower bound on the bound image's width for captureBitmap; a width of 0 falls below it, and
     * the capture then returns null.
     */
    private static final float MIN_WIDTH
            = 1e-6f;

    /**
     * Bound image with its size and tag list; it is null until the first bind and after binding
     * null, and the tag click handlers read it at click time.
     */
    TaggedImage taggedImage;

    /**
     * Original Image View
     */
    private FlexibleHeightImageView imageView;

    /**
     * Zoom-able Photo Attacher
     */
    PhotoViewAttacher photoAttacher;

    /**
     * Whether the tags are shown
     */
    private boolean tagsShown
            = false;

    /**
     * Whether the image has finished loading. Tags are only made visible once the image is loaded;
     * the flag is reset whenever a new tagged image is bound.
     */
    private boolean imageLoaded
            = false;
    /**
     * Use thumbnail image or not
     */
    private boolean useThumbnail
            = false;
    /**
     * Use HQ image or not
     */
    private boolean useHighQuality = false;
    /**
     * Enable tag switch or not
     */
    private boolean enableTagSwitch
            = true;
    /**
     * If we are under photo browse mode, we will used a "match parent" image view
     */
    private boolean photoBrowseMode
            = false;
    /**
     * Place holder Drawable resource
     */
    private Drawable placeHolderDrawable
            = null;
    /**
     * When set, a tag click goes here with the tag's index instead of opening the tag's URL.
     */
    OnImageTagClickListener imageTagClickListener;
    private OnImageClickListener imageClickListener;
    private OnTagVisibilityChangeListener tagVisibilityChangeListener;
    /**
     * Receives the text of a tapped label.
     */
    OnLabelClickListener labelClickListener;

    /**
     * Tag display views of the current image
     */
    private ArrayList<TagView> tagViews
            = null;

    /**
     * Pool of tag view instances for reuse
     */
    private Stack<TagView> tagViewPool
            = new Stack<>();
    /**
     * Label strings from the last bind, kept so that createLabels and the rebind on attach can use
     * them again.
     */
    private ArrayList<String> labelTexts
            = null;
    /**
     * Label views currently added to this layout, in labelTexts order; null until created and
     * again after recycling.
     */
    private ArrayList<BubbleLabel> bubbleLabels
            = null;
    /**
     * Detached label views kept for reuse by obtainBubbleLabel.
     */
    private Stack<BubbleLabel> bubbleLabelPool
            = new Stack<>();

    public TaggedImageView(Context context) {
        super(context);
        initViews();
    }

    public TaggedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TaggedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only a URI ending with the bound image's URL counts, so results for an image bound
        // earlier are ignored. A failed load still marks the image as loaded, so requested tags
        // appear over the placeholder anyway.
        if (taggedImage != null && imageUri.endsWith(taggedImage.imageUrl)) {
            imageLoaded = true;
            if (tagsShown) {
                showTagsAndLabels();
            }
            // Makes the attacher re-read the drawable and reset its matrix, so the display
            // rectangle used for tag positions matches what is now shown.
            photoAttacher.update();
        }
    }


    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Same handling as a failed load: mark the image loaded, show tags if they were requested,
        // and refresh the attacher.
        if (taggedImage != null && imageUri.endsWith(taggedImage.imageUrl)) {
            imageLoaded = true;
            if (tagsShown) {
                showTagsAndLabels();
            }
            photoAttacher.update();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void setUseThumbnail(boolean enabled) {
        useThumbnail = enabled;
    }

    public void setEnableTagSwitch(boolean enabled) {
        enableTagSwitch = enabled;
    }

    public void setPlaceHolderDrawable(Drawable drawable) {
        placeHolderDrawable = drawable;
    }

    /**
     * Binds without thumbnail loading, which also sets the useThumbnail field back to false.
     */
    public void bindImage(TaggedImage taggedImage, ArrayList<String> imageLabels, boolean showTagsOnLoad) {
        bindImageWithThumbnail(taggedImage, imageLabels, showTagsOnLoad, false);
    }

    /**
     * Stores the image and labels, sizes the image view by the image's aspect ratio, recycles the
     * previous overlays and starts the load. Tags are never shown straight away: showTagsOnLoad
     * only queues a showTags call, and the tags appear once loading has finished. A null image or
     * an empty URL cancels any pending load and clears the drawable instead.
     */
    public void bindImageWithThumbnail(TaggedImage taggedImage,
                                       ArrayList<String> imageLabels, boolean showTagsOnLoad, boolean useThumbnail) {
        this.taggedImage = taggedImage;
        this.useThumbnail = useThumbnail;
        labelTexts = imageLabels;

        if (taggedImage != null) {

            // Fractional sizes are truncated; for example, 640.7 x 480.2 gives an aspect ratio of
            // 640:480.
            final int width = (int) this.taggedImage.width;
            final int height = (int) this.taggedImage.height;
            imageView.setAspectRatio(width, height);
            setVisibility(View.VISIBLE);
        } else {
            // With no image the aspect ratio is cleared, but the view keeps its current
            // visibility.
            imageView.setAspectRatio(0, 0);
        }
        // recycle old labels
        tagsShown = false;
        imageLoaded = false;
        recycleTagViews();
        recycleLabels();
        // Runs on a later pass of the message queue, after the load has started; if the loader has
        // already reported by then, showTags shows the tags at once, otherwise it only sets
        // tagsShown for the load callback to act on.
        if (showTagsOnLoad) {
            post(new Runnable() {
                @Override
                public void run() {
                    showTags();
                }
            });
        }
        final DisplayImageOptions.Builder optionsBuilder = ImageHelper.createOptionsBuilder();
        // Fades bitmaps in over 300 ms when they come from the network or the disk cache, but not
        // when they come from the memory cache.
        optionsBuilder.displayer(
                new FadeInBitmapDisplayer(
                        300,
                        true, true, false));

        // High quality upgrades the bitmap config only for landscape images; for example, 800x600
        // gets ARGB_8888, while 600x800 keeps the builder's default.
        if (useHighQuality) {
            if (taggedImage != null && taggedImage.height < taggedImage.width) {
                optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
            }
        }

        final String imageUrl = taggedImage == null ? null : taggedImage.imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            // The placeholder serves both while loading and on failure; without one, the options
            // from ImageHelper apply unchanged.
            if (placeHolderDrawable != null) {
                optionsBuilder.showImageOnLoading(placeHolderDrawable);
                optionsBuilder.showImageOnFail(placeHolderDrawable);
            }
            // Thumbnail loading goes through ImageHelper, otherwise the shared loader gets the
            // full URL; both paths report back to this view's listener methods.
            if (this.useThumbnail) {
                ImageHelper.displayImageWithListener(imageUrl, imageView, optionsBuilder.build(), this);
            } else {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(imageUrl, imageView, optionsBuilder.build(), this);
            }
        } else {
            // No load is started without a URL; the pending task is cancelled so an earlier
            // image's result does not land in the view, and the drawable is cleared.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
            photoAttacher.update();
        }
    }

    public void setUseHighQuality(boolean highQuality) {
        useHighQuality = highQuality;
    }

    /**
     * Set the listener which will be notified when a tag is clicked
     *
     * @param listener a listener instance to handle the click event
     */
    public void setOnImageTagClickListener(OnImageTagClickListener listener) {
        imageTagClickListener = listener;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    public void setOnTagVisibilityChangeListener(OnTagVisibilityChangeListener listener) {
        tagVisibilityChangeListener = listener;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        labelClickListener = listener;
    }

    /**
     * Browse mode fills the parent, turns on zoom with tap-to-toggle, and turns off aspect-ratio
     * sizing at once. The quality and thumbnail flags are read only at the next bind, and
     * bindImage resets the thumbnail flag to false.
     */
    public void setPhotoBrowseMode(boolean enabled) {
        photoBrowseMode = enabled;
        setZoomable(enabled);
        imageView.setEnableFlexibility(!enabled);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        setUseHighQuality(enabled);
        setUseThumbnail(enabled);
        requestLayout();
    }

    /**
     * When enabled, the image view sizes itself by aspect ratio with wrap-content height; when
     * disabled, it fills the parent both ways. The params set here carry no vertical-centre
     * gravity, unlike those from initViews.
     */
    public void setEqualWideModeEnable(boolean enabled) {
        imageView.setEnableFlexibility(enabled);
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        if (enabled) {
            params.height = LayoutParams.WRAP_CONTENT;
        }
        imageView.setLayoutParams(params);
    }

    /**
     * Before the image has loaded, this only records the request, and the load callbacks call
     * showTagsAndLabels later. The visibility listener is notified from there, so no notice is
     * sent until the image is loaded.
     */
    public void showTags() {
        if (!tagsShown) {
            tagsShown = true;

            // the image is already loaded
            if (imageLoaded) {
                showTagsAndLabels();
            }
        }
    }

    /**
     * Hides the views without removing them, so showing them again reuses them in place. Does
     * nothing, and notifies nobody, when tags are already hidden.
     */
    public void hideTags() {
        if (tagsShown) {
            if (tagViews != null) {
                final int count = tagViews.size();
                for (int i = 0; i < count; i++) {
                    tagViews.get(i).setVisibility(INVISIBLE);
                }
            }
            if (bubbleLabels != null) {
                final int count = bubbleLabels.size();
                for (int i = 0; i < count; i++) {
                    bubbleLabels.get(i).setVisibility(INVISIBLE);
                }
            }
            tagsShown = false;

            if (tagVisibilityChangeListener != null) {
                tagVisibilityChangeListener.onTagVisibilityChanged(this, tagsShown);
            }
        }

    }

    public boolean isTagsShown() {
        return tagsShown;
    }

    /**
     * Enabling zoom also routes photo taps to toggleTags; the tap listener is installed only when
     * enabling.
     */
    public void setZoomable(boolean enabled) {
        photoAttacher.setZoomable(enabled);
        if (enabled) {
            photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    toggleTags();
                }
            });
        }
    }

    /**
     * Package-visible accessor for the attacher's current zoom scale.
     */
    float getScale() {
        return photoAttacher.getScale();
    }

    /**
     * Rebinds the stored image because onDetachedFromWindow cleared the drawable. tagsShown is
     * read before the rebind resets it, so tags that were showing are requested again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (taggedImage != null) {
            bindImageWithThumbnail(taggedImage, labelTexts, tagsShown, useThumbnail);
        }
    }

    /**
     * Drops the bitmap from the view while detached, and updates the attacher so its display
     * rectangle reflects the empty view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageView.setImageDrawable(null);
        photoAttacher.update();
    }

    /**
     * Builds the child image view and the zoom attacher. Every constructor calls this, so
     * photoAttacher is non-null for each public method.
     */
    private void initViews() {
        final Context context = getContext();
        imageView = new FlexibleHeightImageView(context);
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // Centres the image view vertically when the frame is taller than it.
        params.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);

        // add to container
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTags();
            }
        });
        addView(imageView);
        if (taggedImage != null) {

            final int width = (int) taggedImage.width;
            final int height = (int) taggedImage.height;
            imageView.setAspectRatio(width, height);
        }

        // Stay invisible until an image is bound
        setVisibility(View.INVISIBLE);
        // Turns off clipping of children to their own bounds while they are drawn.
        setClipChildren(false);

        // Initialize photo view attacher
        photoAttacher = new PhotoViewAttacher(imageView);
        // Each pan, zoom or matrix reset moves the tags along with the image through this
        // listener.
        photoAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF displayRect) {
                updateTagPositions(displayRect);
            }
        });
        // Zoom starts off; setPhotoBrowseMode or setZoomable turns it on.
        setZoomable(false);
    }

    /**
     * Shared by the image click listener and the photo tap listener. The image click listener is
     * notified even when tag switching is disabled.
     */
    final void toggleTags() {
        if (enableTagSwitch) {
            if (!tagsShown) {
                showTags();
            } else {
                hideTags();
            }
        }
        if (imageClickListener != null) {
            imageClickListener.onImageClick(TaggedImageView.this);
        }

    }

    /**
     * Creates labels and tag views only on the first show after a bind, then reuses them until the
     * next bind recycles them. Positions are refreshed from the current display rectangle if the
     * attacher has one. The listener is told the tags are shown even when there are no tags or
     * labels.
     */
    private void showTagsAndLabels() {
        if (bubbleLabels == null) {
            createLabels();
        }
        if (bubbleLabels != null) {
            final int count = bubbleLabels.size();
            for (int i = 0; i < count; i++) {
                bubbleLabels.get(i).setVisibility(VISIBLE);
            }
        }

        // lazy create and reuse views during lifecycle
        if (tagViews == null) {
            createTagViews();
        }
        if (tagViews != null) {
            final int count = tagViews.size();
            for (int i = 0; i < count; i++) {
                tagViews.get(i).setVisibility(VISIBLE);
            }
        }
        if (photoAttacher.getDisplayRect() != null) {
            updateTagPositions(photoAttacher.getDisplayRect());
        }
        if (tagVisibilityChangeListener != null) {
            tagVisibilityChangeListener.onTagVisibilityChanged(this, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A layout pass puts each child back at its FrameLayout position, which undoes the offsets
        // from positionView, so tag and label positions are reapplied after every layout.
        super.onLayout(changed, left, top, right, bottom);
        if (photoAttacher != null) {
            if (photoAttacher.getDisplayRect() != null) {
                updateTagPositions(photoAttacher.getDisplayRect());
            }
        }
    }

    /**
     * Moves each tag view to its tag's spot inside the on-screen display rectangle, then packs the
     * labels from left to right along the rectangle's bottom edge. Tag views pair with
     * taggedImage.tags by index, so all positioning is skipped when the counts differ or the image
     * width is zero.
     */
    private void updateTagPositions(RectF displayRect) {
        if (tagViews == null || tagViews.size() == 0) {
            return;
        }

        // Skip layout work if the tags do not match the tag views
        final ArrayList<TaggedImage.Tag> tags
                = taggedImage.tags;
        if (tags == null || tags.size() == 0 || tags.size() != tagViews.size() || taggedImage.width == 0) {
            return;
        }

        // Update tag positions
        final int count = tagViews.size();
        final Rect bounds = new Rect();
        for (int i = 0; i < count; ++i) {
            final TaggedImage.Tag tag = tags.get(i);
            final TagView view = tagViews.get(i);
            // Passes the image's natural width, the tag's coordinates and the display rectangle at
            // scale 1; captureBitmap makes the same call with a smaller rectangle and scale.
            view.computeBounds(bounds, taggedImage.width, tag.x, tag.y, displayRect, 1.0F);
            positionView(view, bounds.left, bounds.top);
        }

        // Labels are lined up from the left along the bottom of the image;
        // labels that no longer fit into the width are hidden.
        if (bubbleLabels == null || bubbleLabels.size() == 0) {
            return;
        }
        boolean shouldDraw = true;
        final int labelWidth = (int) displayRect.width();
        final int labelCount = bubbleLabels.size();
        // A 2 dp gap in pixels, for example 6 px at density 3.0. It serves as the left inset and
        // the right margin, but is not added between labels.
        final int margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
        // UNSPECIFIED lets each label report its natural size, independent of the frame.
        final int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int labelOffset = margin;
        for (int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
            final BubbleLabel label = bubbleLabels.get(labelIndex);
            if (shouldDraw) {
                label.measure(spec, spec);
                final int w = label.getMeasuredWidth();
                final int h = label.getMeasuredHeight();
                // For example, with a 300 px rectangle, a 6 px margin and labels 120 px wide, the
                // first label spans 6..126 (126 < 294) and the second 126..246 (246 < 294). The
                // third would end at 366, so it and every later label are hidden.
                if (labelOffset + w < labelWidth - margin) {
                    // The label's bottom sits on the image's bottom edge, not the frame's.
                    positionView(label, (int) displayRect.left + labelOffset, (int) displayRect.bottom - h);
                    // Visibility follows tagsShown, so repositioning while tags are hidden does
                    // not reveal the labels.
                    label.setVisibility(tagsShown ? VISIBLE : INVISIBLE);
                    labelOffset += w;
                } else {
                    shouldDraw = false;
                    label.setVisibility(INVISIBLE);
                }
            } else {
                label.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Shifts a child by offsetting its current layout position instead of requesting layout, so it
     * is cheap on every matrix change but lasts only until the next layout pass.
     */
    void positionView(View view, int left, int top) {
        final int dx = left - view.getLeft();
        final int dy = top - view.getTop();
        view.offsetLeftAndRight(dx);
        view.offsetTopAndBottom(dy);
    }

    /**
     * Pooled views are given the new direction and text and keep their earlier layout params; only
     * new views get wrap-content params.
     */
    private TagView obtainTagView(Context context, boolean direction, String tagTitle) {
        TagView tagView;
        if (!tagViewPool.isEmpty()) {
            tagView = tagViewPool.pop();
            tagView.setDirection(direction);
            tagView.setText(tagTitle);
        } else {
            tagView = TagView.create(context, direction, tagTitle);
            tagView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return tagView;
    }

    /**
     * Create tag views on demand
     */
    private void createTagViews() {
        // Only reached while an image is bound and loaded, so taggedImage is non-null here. With
        // no tags, tagViews stays null and creation is tried again on each later show.
        ArrayList<TaggedImage.Tag> tags = taggedImage.tags;
        if (tags != null) {
            if (tags.size() > 0) {
                final int count = tags.size();
                final Context context = getContext();

                tagViews = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final TaggedImage.Tag tag = tags.get(i);
                    final TagView tagView = obtainTagView(context, tag.direction, tag.title);
                    // The index and the tag are captured for each view, so a click reports that
                    // tag's position in taggedImage.tags.
                    final int tagIndex = i;
                    final Context tagContext = context;
                    final TaggedImage.Tag currentTag = tag;
                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imageTagClickListener != null) {
                                // Use listener to handle click events
                                imageTagClickListener.onImageTagClick(TaggedImageView.this, tagIndex);
                            } else {
                                // Default is opening the tagged item
                                Analytics.onEvent(tagContext, "click_still_tag");
                                // Any exception from navigation is logged and dropped, so the tap
                                // does nothing further.
                                try {
                                    // taggedImage is read when the click happens, so its URL comes
                                    // from the image bound at that time.
                                    Navigation.handleUriWithTitle(tagContext,
                                            currentTag.url,
                                            taggedImage.imageUrl);
                                } catch (Exception e) {
                                    Log.e(TAG, "unable to open item due to tag url issue");
                                }
                            }
                        }
                    });

                    addView(tagView);
                    tagViews.add(tagView);
                }
            }
        }
    }

    /**
     * Return tag views to the pool
     */
    private void recycleTagViews() {
        // Iterates from the end so each remove(i) keeps the lower indices valid. Each view is
        // detached from this layout before it is pooled, so a reused view has no parent when it is
        // added again.
        if (tagViews != null) {
            for (int i = tagViews.size() - 1; i >= 0; i--) {
                TagView view = tagViews.get(i);
                this.removeView(view);
                tagViews.remove(i);
                this.tagViewPool.push(view);
            }
            // Set to null rather than left empty, so showTagsAndLabels creates new views for the
            // next image.
            tagViews = null;
        }
    }

    /**
     * A reused label keeps its old click listener until createLabels replaces it.
     */
    private BubbleLabel obtainBubbleLabel(String text) {
        BubbleLabel label;
        if (!bubbleLabelPool.isEmpty()) {
            label = bubbleLabelPool.pop();
        } else {
            label = new BubbleLabel(getContext());
            label.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        label.setText(text);
        return label;
    }

    /**
     * Labels follow the labelTexts order, and each click reports that label's own text. With a
     * null or empty list, bubbleLabels stays null.
     */
    private void createLabels() {
        final ArrayList<String> imageLabels
                = labelTexts;
        if (imageLabels != null && imageLabels.size() != 0) {
            final int count = imageLabels.size();
            bubbleLabels = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final String labelText = imageLabels.get(i);
                final BubbleLabel label = obtainBubbleLabel(labelText);
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (labelClickListener != null) {
                            labelClickListener.onLabelClick(labelText);
                        }
                    }
                });
                addView(label);
                bubbleLabels.add(label);
            }
        }
    }

    /**
     * Same steps as recycleTagViews: remove each label from this layout, pool it, then null the
     * list.
     */
    private void recycleLabels() {
        if (bubbleLabels != null) {
            for (int i = bubbleLabels.size() - 1; i >= 0; i--) {
                final BubbleLabel label = bubbleLabels.get(i);
                this.removeView(label);
                bubbleLabels.remove(i);
                bubbleLabelPool.push(label);
            }
            bubbleLabels = null;
        }
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    /**
     * Renders the image and its tag views, without labels, into a new bitmap. Its width is the
     * view's measured width divided by 1.5, and its height keeps the display rectangle's aspect
     * ratio. The source is loaded synchronously through the shared loader, which blocks the
     * calling thread. Tags are drawn only if tag views exist for this bind. Returns null when
     * there is no display rectangle, no image or too small a width, when either bitmap cannot be
     * made, or on OutOfMemoryError.
     */
    public Bitmap captureBitmap() {
        Bitmap viewImage = null;
        if (photoAttacher != null
                && photoAttacher.getDisplayRect() != null
                && taggedImage != null
                && !(taggedImage.width < MIN_WIDTH)) {
            try {
                final RectF displayRect = photoAttacher.getDisplayRect();
                final float originalWidth = displayRect.width();
                final float originalHeight = displayRect.height();
                final float factor = 1.5f;
                // For example, a measured width of 1080 and a 1080x720 display rectangle give a
                // 720x480 bitmap.
                final float newWidth = getMeasuredWidth() / factor;
                final float newHeight = newWidth * originalHeight / originalWidth;
                viewImage = BitmapHelper.createBitmap(getContext(), (int) newWidth, (int) newHeight);
                if (viewImage == null) {
                    return null;
                }
                final DisplayImageOptions.Builder builder
                        = ImageHelper.createIgnoreNetworkOptionsBuilder();
                Bitmap sourceImage;
                ImageLoader loader = ImageLoader.getInstance();
                sourceImage = loader.loadImageSync(taggedImage.imageUrl, builder.build());
                if (sourceImage == null) {
                    return null;
                }
                Canvas canvas = new Canvas(viewImage);
                final Rect originalBounds = new Rect();
                final Rect newBounds = new Rect();
                originalBounds.top = originalBounds.left = 0;
                originalBounds.right = sourceImage.getWidth();
                originalBounds.bottom = sourceImage.getHeight();
                newBounds.top = newBounds.left = 0;
                newBounds.right = (int) newWidth;
                newBounds.bottom = (int) newHeight;
                // Scales the whole source bitmap into the target, regardless of any zoom or pan in
                // the view.
                canvas.drawBitmap(sourceImage, originalBounds, newBounds, null);

                int tagCount = tagViews == null ? 0 : tagViews.size();
                RectF rect = new RectF();
                rect.left = newBounds.left;
                rect.top = newBounds.top;
                rect.right = newBounds.right;
                rect.bottom = newBounds.bottom;
                Rect bounds = new Rect();
                for (int index = 0; index < tagCount; index++) {
                    TagView tagView = tagViews.get(index);
                    TaggedImage.Tag tag = taggedImage.tags.get(index);
                    // Tag positions are computed against the reduced rectangle at scale 1/1.5,
                    // matching the smaller image.
                    tagView.computeBounds(bounds, taggedImage.width, tag.x, tag.y, rect,
                            1.0f / factor);
                    // save and restore keep one tag's translate and scale from carrying over to
                    // the next tag.
                    canvas.save();
                    canvas.translate(bounds.left, bounds.top);
                    canvas.scale(1.0f / factor, 1.0f / factor);
                    tagView.draw(canvas);
                    canvas.restore();
                }
            } catch (OutOfMemoryError ex) {
                // Running out of memory while making or drawing the bitmap gives null instead of a
                // crash.
                viewImage = null;
            }
        }
        return viewImage;
    }

    /**
     * Receives the tapped label's text exactly as it was passed to bind.
     */
    public interface OnLabelClickListener {
        public void onLabelClick(String label);
    }

    /**
     * Fired on each tap of the image, after any tag toggle.
     */
    public interface OnImageClickListener {
        public void onImageClick(TaggedImageView imageView);
    }

    /**
     * Called with true on every showTagsAndLabels run, repeats included, and with false only when
     * hideTags actually hides the tags.
     */
    public interface OnTagVisibilityChangeListener {
        public void onTagVisibilityChanged(TaggedImageView imageView, boolean isTagsShown);
    }

    /**
     * tagIndex is the position of the tag in the bound image's tags list.
     */
    public interface OnImageTagClickListener {
        public void onImageTagClick(TaggedImageView imageView, int tagIndex);
    }
}
