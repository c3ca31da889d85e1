package com.galvavel.seetao.ui.base;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The ease-in-out curve SwipeProgressBar runs on: cubic Bezier (0.4, 0, 0.2, 1), read from the
 * support library's baked lookup table.
 */
public final class BakedBezierInterpolator implements Interpolator {
    private static final BakedBezierInterpolator INSTANCE = new BakedBezierInterpolator();
    private final Interpolator curve = new FastOutSlowInInterpolator();

    public static Interpolator getInstance() {
        return INSTANCE;
    }

    private BakedBezierInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
