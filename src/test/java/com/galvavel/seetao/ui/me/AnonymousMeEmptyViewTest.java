/*
 * Starts the main activity on the Me tab with nobody signed in and clicks the second and third
 * children of the sliding segment. After each click the test calls idle() before reading the text,
 * then checks that the one empty view changes its text to match the chosen segment.
 */
package com.galvavel.seetao.ui.me;

import static org.junit.Assert.assertEquals;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.views.EmptyView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

import org.junit.Test;

/** Signed out, the Me tab's empty view names what the chosen segment would hold (shows, stills, items). */
public class AnonymousMeEmptyViewTest extends AppTestBase {

    @Test
    public void emptyViewFollowsTheSegment() {
        MainActivity main = startMain(R.id.tab_me);
        EmptyView empty = (EmptyView) main.findViewById(R.id.empty_select_view);
        assertEquals("No saved shows yet", empty.getText().toString());

        SlidingSegment segment = (SlidingSegment) main.findViewById(R.id.sliding_segment);
        segment.getChildAt(1).performClick();
        idle();
        assertEquals("No saved stills yet", empty.getText().toString());
        segment.getChildAt(2).performClick();
        idle();
        assertEquals("No saved items yet", empty.getText().toString());
    }
}
