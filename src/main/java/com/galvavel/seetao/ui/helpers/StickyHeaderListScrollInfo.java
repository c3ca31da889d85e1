/*
 * Remembers where a StickyListHeadersListView was scrolled and its more mode, so saveScrollState
 * and a later restoreScrollState can put a rebuilt list back at the same place.
 */
package com.galvavel.seetao.ui.helpers;

import android.view.View;

import com.galvavel.seetao.ui.base.list.StickyListHeadersListView;

public class StickyHeaderListScrollInfo {

    private static final int NO_POSITION = -1;
    private int firstVisiblePosition = NO_POSITION;
    private int firstViewTop;
    private boolean scrollToBottom;
    private boolean hasSavedState = false;
    /**
     * -1 means no mode was recorded, and restoreScrollState then leaves the list's mode alone.
     */
    private int moreMode = -1;

    public void saveScrollState(StickyListHeadersListView list, boolean scrollToBottom) {
        if (list != null) {
            hasSavedState = true;

            this.scrollToBottom = scrollToBottom;
            firstVisiblePosition = list.getFirstVisiblePosition();
            View firstChildView = list.getListChildAt(0);
            // Offset in pixels of the first child from the list top, negative when partly scrolled
            // off; 0 when there is no child.
            firstViewTop = firstChildView != null ? firstChildView.getTop() : 0;

            moreMode = list.getMoreMode();
        }
    }

    public void clearSavedState() {
        // Only the flag is cleared; the stored position, offset and mode remain.
        hasSavedState = false;
    }

    public void setMoreMode(int mode) {
        moreMode = mode;
    }

    public int getMoreMode() {
        return moreMode;
    }

    public void restoreScrollState(StickyListHeadersListView list, boolean restoreTopMost, int topMostPosition, int topMostOffset, int bottomMostPosition) {
        if (list != null) {
            // restoreTopMost takes priority and uses the caller's values; without saved state the
            // list jumps past bottomMostPosition and returns before the mode is applied.
            if (restoreTopMost) {
                firstVisiblePosition = NO_POSITION;
                firstViewTop = 0;
                list.setSelectionFromTop(topMostPosition, topMostOffset);
            } else if (!hasSavedState ) {
                list.setSelectionFromTop(bottomMostPosition + 1, 0);
                return;
            } else {
                if (scrollToBottom) {
                    // With scrollToBottom the row after the saved one goes to the top; otherwise
                    // the exact saved offset is restored on the wrapped list.
                    list.setSelectionFromTop(firstVisiblePosition + 1, 0);
                } else {
                    list.getWrappedList().setSelectionFromTop(firstVisiblePosition, firstViewTop);
                }
            }

            if (moreMode != -1) {
                list.setMoreMode(moreMode);
            }
        }
    }
}
