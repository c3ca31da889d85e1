package com.galvavel.seetao.ui.base;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;

/**
 * Animates an int colour property (a public setter, e.g. "tintColor" for setTintColor) from one
 * colour to another. A new run cancels the one this animator started before.
 */
public class ColorAnimator {
    private static final int DURATION = 350;
    private ObjectAnimator animator;

    public void animate(Object target, int fromColor, int toColor, String propertyName) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofInt(target, propertyName, fromColor, toColor);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(DURATION);
        animator.start();
    }
}
