/*
 * An image that pulses between 60 % and full size while its animator runs, growing over 800 ms and
 * shrinking back, without end. Detaching, losing focus, being hidden, or a periodic check made
 * from inside the animation pauses a running pulse and remembers it. Attaching, regaining focus or
 * becoming visible restarts it from progress 0.
 */
package com.galvavel.seetao.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ScanStatusView extends ImageView {

	private static final int ANIMATION_DURATION = 800;
	private static final float MIN_SCALE = 0.6f;
	private static final float MAX_SCALE = 1;
	private static final float MAX_ALPHA = 1;
	private static final float MAX_PROGRESS = 1;

	private float progress = 0;
	private ObjectAnimator animator;
	private boolean wasRunning = false;
	private long frameCount = 0;

	public ScanStatusView(Context context) {
		super(context);
	}

	public ScanStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScanStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		setAlpha(MAX_ALPHA + (MAX_PROGRESS - progress) * (MAX_ALPHA - MAX_ALPHA));
		// Linear from MIN_SCALE at progress 0 to MAX_SCALE at 1; progress 0.5 gives 0.4 × 0.5 +
		// 0.6 = 0.8.
		float scale = (MAX_SCALE - MIN_SCALE) * progress + MIN_SCALE;
		setScaleX(scale);
		setScaleY(scale);
		frameCount++;

		// every 30 frames, pause the animation if the view can no longer be seen
		if (frameCount % 30 == 0) {
			if (!isShown() || !hasWindowFocus()) {
				Log.d("ScanStatusView", "stop animation");
				pauseAnimation();
			}
		}
	}

	public void startAnimation() {
		stopAnimation();
		// The "progress" property drives setProgress by name, so that setter is called on every
		// animation frame.
		animator = ObjectAnimator.ofFloat(this, "progress", 0, 1).setDuration(ANIMATION_DURATION);
		animator.setRepeatMode(ObjectAnimator.REVERSE);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.start();
		// wasRunning only marks the time between a pause and the next start.
		wasRunning = false;
	}

	public void stopAnimation() {
		wasRunning = false;
		if (animator != null) {
			animator.cancel();
			animator = null;
			// Runs after animator is nulled, so the periodic check inside setProgress finds
			// nothing to pause.
			setProgress(0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pauseAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resumeAnimation();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			resumeAnimation();
		} else {
			pauseAnimation();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			resumeAnimation();
		} else {
			pauseAnimation();
		}
	}

	/**
	 * Records that the animation was running before stopping it. stopAnimation clears the flag, so
	 * it is set afterwards.
	 */
	private void pauseAnimation() {
		if (animator != null && animator.isRunning()) {
			stopAnimation();
			wasRunning = true;
		}
	}

	private void resumeAnimation() {
		// Does nothing unless a pause recorded a running pulse, so attaching or becoming visible
		// alone never starts one.
		if (wasRunning) {
			startAnimation();
		}
	}
}
