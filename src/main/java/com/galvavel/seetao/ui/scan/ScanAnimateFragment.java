/*
 * Runs a scan animation and a rotating tip text while the fragment is started. startAnimation is
 * reached from onStart and from a doubly posted call in onCreateView, and the animating flag stops
 * it from running twice. It passes the parent's ScanManager to the animated view, shows the first
 * tip and schedules NextTipRunnable. The runnable advances the tip every six seconds and
 * reschedules itself while animating stays true. onStop clears the flag, resets the tip index and
 * removes any pending tip callback.
 */
package com.galvavel.seetao.ui.scan;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.model.scan.ScanManager;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV2;

public class ScanAnimateFragment extends BaseFragment {
    private static final String TAG = "ScanAnimateFragment";
    private static final int TIP_INTERVAL_MS = 6 * 1000;
    private static final int TIP_COUNT = 3;

    @InjectView(R.id.scan_animate)
    ScanAnimateViewV2 mAnimatingView;

    @InjectView(R.id.tip_view)
    TextView mTipView;

    /**
     * Indexed from 0 to TIP_COUNT - 1, so its length must stay equal to TIP_COUNT.
     */
    private int[] tipTextIds = {R.string.scan_tip_0, R.string.scan_tip_1, R.string.scan_tip_2};
    private boolean animating;
    private int tipIndex;
    private NextTipRunnable tipRunnable = new NextTipRunnable();

    public interface getScanManagerInterface {
        public ScanManager getScanManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_animate, container, false);
        ButterKnife.inject(this, view);
        // startAnimation is posted twice, so it runs two UI-queue passes after this method
        // returns. The animating flag turns it into a no-op if onStart() already started the animation.
        post(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                });
            }
        });

        // Only on API 18 is the root view's layer type forced to none; other versions keep the
        // inflated setting.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        startAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAnimation();
    }

    /**
     * Does nothing when already animating or before the views are bound. With no ScanManager from
     * the parent, the view keeps whatever manager it already had. The tip always restarts at index
     * 0, matching the tipIndex that stopAnimation reset.
     */
    final void startAnimation() {
        if (!animating && mAnimatingView != null) {
            animating = true;
            ScanManager sm = getScanManager();
            if (sm != null) {
                mAnimatingView.setScanManager(sm);
            }
            mAnimatingView.startAnimating();

            if (mTipView != null) {
                mTipView.setText(tipTextIds[0]);
                ViewCompat.postOnAnimationDelayed(mTipView, tipRunnable, TIP_INTERVAL_MS);
            }
        }
    }

    /**
     * Resetting tipIndex keeps the next rotation in step with the first tip that startAnimation
     * shows.
     */
    private void stopAnimation() {
        animating = false;
        tipIndex = 0;
        mAnimatingView.stopAnimating();
        if (mTipView != null) {
            mTipView.removeCallbacks(tipRunnable);
        }
    }

    /**
     * Returns null when there is no parent fragment or the parent does not implement
     * getScanManagerInterface.
     */
    public ScanManager getScanManager() {
        Fragment parent = getParentFragment();
        if (parent instanceof getScanManagerInterface) {
            return ((getScanManagerInterface) parent).getScanManager();
        }
        return null;
    }

    private class NextTipRunnable implements Runnable {
        @Override
        public void run() {
            // If stopAnimation ran after this was queued, the check ends the cycle without
            // rescheduling.
            if (animating) {
                if (mTipView != null) {
                    // Wraps at TIP_COUNT: from index 2 the next is (2 + 1) % 3 = 0, so the tips
                    // cycle 0, 1, 2, 0.
                    int index = (tipIndex + 1) % TIP_COUNT;
                    mTipView.setText(tipTextIds[index]);
                    tipIndex = index;

                    ViewCompat.postOnAnimationDelayed(mTipView, tipRunnable, TIP_INTERVAL_MS);
                }
            }
        }
    }
}
