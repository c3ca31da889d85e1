/*
 * Runs the scanning screen's animation and rotates a tip text every six seconds while it runs.
 * startAnimating and stopAnimating toggle the animating flag, and NextTipRunnable reposts itself
 * on the tip view only while that flag holds. If startAnimating was called before the view
 * existed, the flag stays set, and onCreateView replays the start once the views are bound.
 */
package com.galvavel.seetao.ui.scan;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;

public class ScanInitialFragment extends BaseFragment {

    @InjectView(R.id.scan_animate)
    ScanAnimateViewV3 mAnimatingView;
    @InjectView(R.id.tip_view)
    TextView mTipView;
    @InjectView(R.id.scan_tip)
    View mScanTipLayout;

    private static final String LOG_TAG = "ScanAnimateFragment";
    /**
     * Used as the modulus for the tip index, so it must equal the length of tipTextIds, which is 3
     * here.
     */
    private static final int TIP_COUNT = 3;
    private static final int TIP_INTERVAL_MS = 6000;

    private boolean animating = false;
    private int[] tipTextIds = new int[] {
            R.string.scan_tip_0, R.string.scan_tip_1, R.string.scan_tip_2
    };
    private int tipIndex;
    private NextTipRunnable nextTipRunnable = new NextTipRunnable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_initial, container, false);
        ButterKnife.inject(this, view);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mScanTipLayout.setVisibility(!animating ? View.INVISIBLE : View.VISIBLE);
        if (animating) {
            Log.d("tag", "mIsAnimating");
            // The flag is cleared first because startAnimating does nothing while it is already
            // true.
            animating = false;
            tipIndex = 0;
            startAnimating();
        }
        return view;
    }

    public void startAnimating() {
        // The guard keeps at most one NextTipRunnable pending; a second one would make the tips
        // change twice as often.
        if (!animating) {
            Log.d("tag", "startAnimating");
            animating = true;
            if (mAnimatingView != null) {
                mAnimatingView.startScanAnimation();
            }
            if (mTipView != null) {
                mTipView.setText(tipTextIds[0]);
                ViewCompat.postOnAnimationDelayed(mTipView, nextTipRunnable, TIP_INTERVAL_MS);
                // mScanTipLayout is assumed bound whenever mTipView is, since both are injected
                // together.
                mScanTipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopAnimating() {
        animating = false;
        tipIndex = 0;
        mAnimatingView.stopScanAnimation();
        if (null != mTipView) {
            // Removing the pending runnable stops the rotation, and with tipIndex reset the next
            // start begins again at the first tip.
            mTipView.removeCallbacks(nextTipRunnable);
            mScanTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    // Cycles through the tips while the animation is running
    private class NextTipRunnable implements Runnable {
        @Override
        public void run() {
            if (animating && mTipView != null) {
                // From tipIndex 2, the next index is (2 + 1) % 3 = 0, so the rotation wraps back
                // to the first tip.
                int nextTip = (tipIndex + 1) % TIP_COUNT;
                mTipView.setText(tipTextIds[nextTip]);
                tipIndex = nextTip;
                ViewCompat.postOnAnimationDelayed(mTipView, nextTipRunnable, TIP_INTERVAL_MS);
            }
        }
    }
}
