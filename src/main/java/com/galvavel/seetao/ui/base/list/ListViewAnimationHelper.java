/*
 * Animates removing one list row: the row slides right out of view, then the item is removed from
 * the backing list, the adapter is notified, and the remaining visible rows slide from their old
 * tops to their new ones. animateRemoval records every other visible child's top by list position,
 * plus the removed position, in shared fields. A one-shot pre-draw listener, added after
 * notifyDataSetChanged, reads them to compute each row's offset and then clears the map. Rows with
 * no child on screen are removed at once without animation.
 */
package com.galvavel.seetao.ui.base.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** A helper class that animates the removal of single items in a ListView. */
public class ListViewAnimationHelper {
  /** The fixed animation duration */
  private static final int ANIMATION_DURATION = 200;

  /**
   * List position, header rows included, of the row being animated out; set in animateRemoval and
   * read by the delayed removal and the pre-draw pass.
   */
  int removingPosition;
  /**
   * Top of each other visible child before removal, keyed by list position; filled in
   * animateRemoval and cleared after the next pre-draw.
   */
  HashMap<Integer, Integer> positionTops = new HashMap<Integer, Integer>();
  BaseAdapter adapter;
  ArrayList items;

  public ListViewAnimationHelper(BaseAdapter adapter, ArrayList items) {
    this.adapter = adapter;
    this.items = items;
  }

  /** Removes the item at the given position from the underlying data set. */
  public void removeItemAt(android.widget.ListView listView, int removingPosition) {
    int firstVisible = listView.getFirstVisiblePosition();
    int offset = removingPosition - firstVisible;

    // The offset is the child index of the row, e.g. first visible 10 with 8 children covers
    // positions 10 to 17; only such rows have a view to animate.
    if (offset < listView.getChildCount() && offset >= 0) {
      View viewToRemove = listView.getChildAt(offset);
      animateRemoval(listView, viewToRemove);
    } else {
      // Positions count header rows, so subtracting the header count gives the index into items.
      items.remove(removingPosition - listView.getHeaderViewsCount());
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Remove the given view from the underlying data set. When the children of the list view are linked to a collection,
   * this will also remove the corresponding data item, based on its position.
   */
  public void animateRemoval(final android.widget.ListView listView, final View viewToRemove) {
    int width = viewToRemove.getWidth();

    int firstVisiblePosition = listView.getFirstVisiblePosition();
    // viewToRemove is matched by identity; if it is not a current child, removingPosition keeps
    // its earlier value.
    for (int i = 0; i < listView.getChildCount(); ++i) {
      View child = listView.getChildAt(i);
      if (child != viewToRemove) {
        int position = firstVisiblePosition + i;
        positionTops.put(position, child.getTop());
      } else {
        removingPosition = firstVisiblePosition + i;
      }
    }

    // Translates X from 0 to the view's width, moving the row fully to the right; the data change
    // waits until this ends, so the row stays in place while it slides.
    animateTranslation(viewToRemove, 0f, width, 0f, 0f, new Runnable() {
      public void run() {
        // Actually remove the item.
        items.remove(removingPosition - listView.getHeaderViewsCount());
        adapter.notifyDataSetChanged();

        // Reset any properties changed during the animation.
        viewToRemove.setTranslationX(0f);

        // Registered after notifyDataSetChanged, so the next pre-draw sees the layout without the
        // removed row.
        addPreDrawListener(listView);
      }
    });
  }

  void addPreDrawListener(final android.widget.ListView listView) {
    final ViewTreeObserver viewTreeObserver = listView.getViewTreeObserver();
    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      public boolean onPreDraw() {
        // Removes itself first so only one frame is animated per removal.
        viewTreeObserver.removeOnPreDrawListener(this);
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        boolean firstAnimation = true;
        for (int i = 0; i < listView.getChildCount(); ++i) {
          final View child = listView.getChildAt(i);
          int position = firstVisiblePosition + i;
          // Rows at or after the removed one moved up by one, so their old top is stored under
          // position + 1; removing 12, the child now at 12 reads the top saved for 13.
          if (position >= removingPosition) {
            position++;
          }
          Integer startTop = positionTops.get(position);
          int top = child.getTop();
          // No saved top means the row was off screen before; it starts one row height plus
          // divider below its new top, or above it for the first child.
          if (startTop == null) {
            int childHeight = child.getHeight() + listView.getDividerHeight();
            startTop = top + (i > 0 ? childHeight : -childHeight);
          }
          // The row is translated in Y from delta to 0; an old top of 300 and a new top of 200
          // give delta 100, so it slides up 100 pixels.
          int delta = startTop - top;
          if (delta != 0) {
            Runnable endAction = null;
            // Only the first row that moves gets the end action that enables the list view.
            if (firstAnimation) {
              endAction = new Runnable() {
                public void run() {
                  listView.setEnabled(true);
                }
              };
              firstAnimation = false;
            }
            animateTranslation(child, 0f, 0f, delta, 0f, endAction);
          }
        }
        positionTops.clear();
        return true;
      }
    });
  }

  /** Performs the translation animation on the given view. */
  final void animateTranslation(View view, float startX, float endX, float startY, float endY, Runnable endAction) {
    view.animate().setDuration(ANIMATION_DURATION);
    if (startX != endX) {
      ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startX, endX);
      translateX.setDuration(ANIMATION_DURATION);
      translateX.start();
      addEndAction(translateX, endAction);
      // The end action is attached to at most one animator: when X changes, the Y animator gets
      // none.
      endAction = null;
    }
    if (startY != endY) {
      ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
      translateY.setDuration(ANIMATION_DURATION);
      translateY.start();
      addEndAction(translateY, endAction);
    }
  }

  private void addEndAction(Animator animator, final Runnable runnable) {
    // A null runnable adds no listener.
    if (runnable != null) {
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          runnable.run();
        }
      });
    }
  }
}
