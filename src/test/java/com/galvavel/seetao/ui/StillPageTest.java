/*
 * Opens program p1 through an app link, taps a still cell on its first tab and follows the viewer
 * activity that starts. The test checks the pager's page count, the still titles and that pages
 * are built lazily; each built page's image carries the tag "STILL_n". A tag on the fourth still
 * then starts a play-item page, whose fragment class and item id are read from the started intent.
 * stillTitle finds a page by its image tag and reads the still title from that image's parent
 * view.
 */
package com.galvavel.seetao.ui;

import static com.galvavel.seetao.ui.ProgramPageTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.views.StillCellView;
import com.galvavel.seetao.ui.views.TagView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The still viewer opened from a program's stills: it pages through them and a tag opens its play item. */
public class StillPageTest extends AppTestBase {

    @Test
    public void pagesThroughTheProgramsStillsAndATagOpensItsItem() {
        final Activity program = openLink(startMain(), "http://app.example/program?id=p1");
        waitUntil(() -> "Spring Garden".equals(text(program, R.id.title)));
        tab(program, 0);
        List<View> cells = new ArrayList<>();
        find(program.getWindow().getDecorView(), StillCellView.class, cells);
        // Index 1 is the second still cell found in view order, and page 1 of the viewer is the
        // title read below.
        cells.get(1).performClick();
        final Activity viewer = startedPage(program);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(6, pager.getAdapter().getCount());
        waitUntil(() -> "Lin and Kai at the flower market".equals(stillTitle(pager, 1)));
        assertEquals("Spring Garden", text(viewer, R.id.title));

        // Page 3 is built (and its still loaded) only when the user pages on.
        assertNull(pager.findViewWithTag("STILL_3"));
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        waitUntil(() -> "Kai's navy trench coat".equals(stillTitle(pager, 3)));

        final List<View> tags = new ArrayList<>();
        // The list is cleared on each poll so repeated searches do not pile up; the wait holds
        // once the page shows two tags and the first is visible.
        waitUntil(() -> {
            tags.clear();
            find(pager.findViewWithTag("STILL_3"), TagView.class, tags);
            return tags.size() == 2 && tags.get(0).getVisibility() == View.VISIBLE;
        });
        tags.get(0).performClick();
        // getNextStartedActivity takes the intent the tag click started off the activity's queue.
        Intent item = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PlayItemPageFragment.class.getName(), pageClass(item));
        // The fragment arguments travel as a bundle under "KeyFragmentArgs", and the item id sits
        // inside it.
        assertEquals("i1_4", item.getBundleExtra("KeyFragmentArgs").getString("KeyItemId"));
    }

    /** The still title on page {@code index} of the viewer, once that page is built. */
    private static String stillTitle(ViewPager pager, int index) {
        // Needs the page to be built: with no view tagged this way, image is null.
        View image = pager.findViewWithTag("STILL_" + index);
        View page = (View) image.getParent();
        return ((TextView) page.findViewById(R.id.still_title)).getText().toString();
    }
}
