/*
 * Holds weak references to SlidingSegment widgets and pushes one selected position to each still
 * reachable, pruning entries whose widgets have been collected.
 */
package com.galvavel.seetao.ui.helpers;

import com.galvavel.seetao.ui.widgets.SlidingSegment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SlidingSegmentTracker {

    /**
     * Weak references let tracked widgets be garbage collected; adding the same segment twice
     * stores it twice.
     */
    private ArrayList<WeakReference<SlidingSegment>> segments = new ArrayList<>();

    public void updatePosition(int position) {
        // Iterating backwards lets remove(i) run without shifting entries not yet visited.
        for (int i = segments.size() - 1; i >= 0 ; i--) {
            WeakReference<SlidingSegment> segmentRef = segments.get(i);
            SlidingSegment segment = segmentRef.get();
            if (segment == null) {
                segments.remove(i);
            } else {
                segment.selectMenu(position, false);
            }
        }
    }

    public void addSegment(SlidingSegment segment) {
        segments.add(new WeakReference<>(segment));
        removeClearedReferences();
    }

    public void removeClearedReferences() {
        for (int i = segments.size() - 1; i >= 0 ; i--) {
            WeakReference<SlidingSegment> segmentRef = segments.get(i);
            SlidingSegment segment = segmentRef.get();
            if (segment == null) {
                segments.remove(i);
            }
        }
    }
}
