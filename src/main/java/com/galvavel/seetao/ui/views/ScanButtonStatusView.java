/*
 * An image button that plays an attention loop: a scale pulse, then one full spin, with the whole
 * sequence restarted each time it ends until stopAnimation is called. Detaching from the window or
 * losing focus stops a running loop and sets resumeOnAttach. Reattaching or regaining focus then
 * starts it again, so the loop does not run while the button is off screen.
 */
package com.galvavel.seetao.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ScanButtonStatusView extends ImageButton {

	private AnimatorSet animatorSet;

	private boolean resumeOnAttach = false;

	private RepeatAnimatorListener repeatListener = new RepeatAnimatorListener();

	public ScanButtonStatusView(Context context) {
		super(context);
	}

	public ScanButtonStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScanButtonStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Target of the "scale" property animator in startAnimation, which finds this setter by name;
	 * keeps both axes equal.
	 */
	public void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	public void startAnimation() {
		if (animatorSet == null || !animatorSet.isRunning()) {
			setRotation(0);
			animatorSet = new AnimatorSet();
			// Pulse 1 → 1.2 → 1 over 400 ms, played four times (one run plus three repeats), so
			// the spin starts after 1600 ms plus its own 200 ms delay.
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scale", 1, 1.2f, 1);
			animator.setRepeatCount(3);
			animator.setRepeatMode(ObjectAnimator.RESTART);
			animator.setDuration(400);

			ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
			animator1.setStartDelay(200);
			animator1.setDuration(1500);

			// The shared listener restarts the set from onAnimationEnd, which makes the sequence
			// loop.
			animatorSet.addListener(repeatListener);
			animatorSet.play(animator1).after(animator);
			animatorSet.start();
			resumeOnAttach = false;
		}
	}

	public void stopAnimation() {
		resumeOnAttach = false;
		if (animatorSet != null) {
			setRotation(0);
			setScale(1);
			// Listeners are removed before cancel so the end callback that cancel triggers cannot
			// restart the set.
			animatorSet.removeAllListeners();
			animatorSet.cancel();
			animatorSet = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animatorSet != null && animatorSet.isRunning()) {
			stopAnimation();
			// Set after stopAnimation, which clears the flag.
			resumeOnAttach = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (resumeOnAttach) {
			startAnimation();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (resumeOnAttach) {
				startAnimation();
			}
		} else {
			if (animatorSet != null && animatorSet.isRunning()) {
				stopAnimation();
				resumeOnAttach = true;
			}
		}
	}

	private static class RepeatAnimatorListener implements Animator.AnimatorListener {

		/**
		 * Set by a cancel and reset on each start, so an end that follows a cancel does not
		 * restart.
		 */
		private boolean cancelled = false;

		@Override
		public void onAnimationStart(Animator animation) {
			cancelled = false;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (!cancelled) {
				animation.start();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}



}
