/*
 * Header view for pull-to-refresh that shows a message for each state and turns a loading icon.
 * setState swaps the message text and, only in the loading state, starts an endless linear
 * rotation of the loading view, cancelling it for other states. While pulling, setTiggerPercentage
 * turns the icon in proportion to progress. The rotation is cancelled on detach and restarted on
 * attach if still loading. setState uses the message view found in onFinishInflate.
 */
package com.galvavel.seetao.ui.base.list;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvavel.seetao.R;

public class PullToRefreshLayout extends FrameLayout {

  public static final int STATE_PULL_TO_REFRESH = 0;
  public static final int STATE_RELEASE_TO_REFRESH = 1;
  public static final int STATE_LOADING = 2;

  /** Rotation of the center icon. */
  private static final float MAX_ROTATION = 180f;
  /**
   * Milliseconds for one full 360-degree turn.
   */
  private static final int ROTATION_DURATION = 3000;

  TextView messageView;
  View loadingView;
  ObjectAnimator rotationAnimator;

  /** The current state of the header. */
  private int state = -1;

  public PullToRefreshLayout(Context context) {
    super(context);
  }

  public PullToRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The list is passed as parent only for layout params; the header is not attached to it.
   */
  public static PullToRefreshLayout inflate(final ViewGroup listView) {
    PullToRefreshLayout header = (PullToRefreshLayout) LayoutInflater.from(listView.getContext())
        .inflate(R.layout.view_pull_to_refresh, listView, false);
    return header;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    messageView = (TextView) findViewById(R.id.message);
    loadingView = findViewById(R.id.loading_view);
    setState(state);
  }

  void init() {
  }

  public void setState(int state) {
    // Repeating the current state does nothing, so a running rotation is not restarted.
    if (state != this.state) {
      this.state = state;

      // Any value other than the two pull states shows the loading text, but only STATE_LOADING
      // starts the rotation.
      if (state == STATE_PULL_TO_REFRESH) {
        messageView.setText(R.string.pull_to_refresh);
      } else if (state == STATE_RELEASE_TO_REFRESH) {
        messageView.setText(R.string.release_to_refresh);
      } else {
        messageView.setText(R.string.load_in_progress);
      }

      if (state == STATE_LOADING) {
        startRotation();
      } else {
        cancelRotation();
      }
    }
  }

  private void cancelRotation() {
    if (rotationAnimator != null) {
      // Listeners are dropped before cancel so no callbacks fire for the stopped animator.
      rotationAnimator.removeAllListeners();
      rotationAnimator.cancel();
      rotationAnimator = null;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelRotation();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The rotation was cancelled on detach, so it is restarted when the view returns in the
    // loading state.
    if (state == STATE_LOADING) {
      startRotation();
    }
  }

  private void startRotation() {
    // Cancelling first keeps at most one rotation animator running.
    cancelRotation();
    rotationAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
    rotationAnimator.setInterpolator(new LinearInterpolator());
    rotationAnimator.setDuration(ROTATION_DURATION);
    rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
    rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    rotationAnimator.start();
  }

  public void setTiggerPercentage(float triggerPercentage) {
    // The icon turns up to half a circle: 0.5 gives 90 degrees, 1.0 gives 180.
    loadingView.setRotation(MAX_ROTATION * triggerPercentage);
  }

  public int getState() {
    return state;
  }
}
