/*
 * A round scene thumbnail that shows either a remote image in a circular view or an icon, and
 * paints a pink circle behind it. A selected image item gets a ring, and an icon item gets a
 * filled disc whether it is selected or not. Selection also dims or restores the view and its
 * children. The child views are bound in onFinishInflate, so setScanItem and setSelected rely on
 * the view having been inflated from a layout.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.scan.ScanResult;
import com.galvavel.seetao.utils.ImageHelper;

public class ScanResultItemView extends FrameLayout {

	@InjectView(R.id.circle_image)
	CircularImageView mCircleView;

    @InjectView(R.id.icon)
    ImageView mIcon;

	private ScanResult.SceneItem sceneItem;

	private int radius;
	private Paint paint;
	private float borderWidth;
    public int index;

	public ScanResultItemView(Context context) {
		super(context);
		initPaint();
	}

	public ScanResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ScanResultItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	void initPaint() {
		// ViewGroups skip onDraw by default; without this the circle would never be painted.
		setWillNotDraw(false);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.pink));

		// 2 dp in pixels, used both as the ring stroke and as the circular view's border when
		// selected.
		borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		paint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Half the laid-out width; onDraw uses it as the circle's radius, so it is 0 until the
		// first layout.
		radius = (right - left) / 2;
	}

	public void setScanItem(ScanResult.SceneItem sceneItem) {
        this.sceneItem = sceneItem;

        if (!sceneItem.isIcon) {
            mCircleView.setVisibility(VISIBLE);
            mIcon.setVisibility(GONE);

            DisplayImageOptions.Builder builder = ImageHelper.createOptionsBuilder();
            builder.showImageOnLoading(R.drawable.scan_result_item_gray_circle);
            builder.showImageOnFail(R.drawable.scan_result_item_gray_circle);
            ImageLoader.getInstance().displayImage(sceneItem.targetImageThumbnail, mCircleView, builder.build());
        } else {
            mCircleView.setVisibility(GONE);
            mIcon.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(sceneItem.targetImageThumbnail, mIcon);
        }
		// The circle's style depends on isIcon, so the view is redrawn after the item changes.
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		if (!selected) {
			// Alpha of the view and its child multiply, so an unselected image shows at about 0.6
			// × 0.6 = 0.36.
			setAlpha(0.6f);
			mCircleView.setAlpha(0.6f);
			mCircleView.setBorderWidth(0);
            mIcon.setAlpha(0.5f);
		} else {
			setAlpha(1);
			mCircleView.setAlpha(1);
			mCircleView.setBorderWidth((int) borderWidth);
            mIcon.setAlpha(1f);
		}

		super.setSelected(selected);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;

		float r = radius;
		if(sceneItem != null && !sceneItem.isIcon) {
			// Pulls the ring inside the edge by half the stroke plus 4 px; for a 100 px wide view
			// with a 4 px stroke, r = 50 − 2 − 4 = 44.
			r = radius - borderWidth / 2 - 4;
			paint.setStyle(Paint.Style.STROKE);
		} else {
			r = radius;
			paint.setStyle(Paint.Style.FILL);
		}

		if (isSelected() || (sceneItem != null && sceneItem.isIcon)) {
			canvas.drawCircle(cx, cy, r, paint);
		}

		super.onDraw(canvas);
	}
}
