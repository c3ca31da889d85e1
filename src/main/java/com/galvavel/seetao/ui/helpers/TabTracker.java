/*
 * Holds weak references to PagerSlidingTabStrip instances and sets one current position on each
 * still reachable, dropping cleared entries as it goes.
 */
package com.galvavel.seetao.ui.helpers;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabTracker {

    private ArrayList<WeakReference<PagerSlidingTabStrip>> strips = new ArrayList<>();

    public void setCurrentPosition(int position) {
        // Walking backwards lets remove(i) drop a cleared reference without skipping the next
        // entry.
        for (int i = strips.size() - 1; i >= 0 ; i--) {
            WeakReference<PagerSlidingTabStrip> ref = strips.get(i);
            PagerSlidingTabStrip strip = ref.get();
            if (strip == null) {
                strips.remove(i);
            } else {
                strip.setCurrentPosition(position);
            }
        }
    }

    public void addStrip(PagerSlidingTabStrip strip) {
        // Each add also prunes cleared references, so dead entries do not pile up between position
        // updates.
        strips.add(new WeakReference<>(strip));
        removeClearedReferences();
    }

    public void removeClearedReferences() {
        for (int i = strips.size() - 1; i >= 0 ; i--) {
            WeakReference<PagerSlidingTabStrip> ref = strips.get(i);
            PagerSlidingTabStrip strip = ref.get();
            if (strip == null) {
                strips.remove(i);
            }
        }
    }
}
