/*
 * Drives the Events tab's list through a real touch drag and through taps on its load-more footer,
 * judging each step by the number of activity_list.php requests, what the last one asked for, and
 * the footer's text. openEventsTab waits for the first 20 rows, so each test starts from a loaded
 * first page.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.LoadMoreView;

import org.junit.Test;

/**
 * The Events tab's list in its ListContainer (26 activities, pages of 20): pulling down reloads the
 * first page; the load-more footer goes has more → loading → failed → tap retries → no more.
 */
public class ActivityPageListTest extends AppTestBase {

    private static final String LIST = "activity_list.php";

    private static ActivityPageFragment openEventsTab() {
        MainActivity main = startMain(R.id.tab_activity);
        final ActivityPageFragment page = (ActivityPageFragment) tabPage(main, MainActivity.tabActivity);
        waitUntil(() -> page.adapter.getCount() == 20);
        return page;
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        ActivityPageFragment page = openEventsTab();
        final int before = requestCount(LIST);

        // One down, twenty moves of 30 px each 10 ms apart, then an up: a 600 px drag from y 100
        // to y 700 over 300 ms.
        long t = SystemClock.uptimeMillis();
        page.mListContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            page.mListContainer.dispatchTouchEvent(
                    MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
        }
        page.mListContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 700, 0));

        // Exactly one more request with loading cleared means the pull started a single reload;
        // the count stays 20 because the first page replaces the rows.
        waitUntil(() -> requestCount(LIST) == before + 1 && !page.loading);
        assertTrue(server.lastRequest(LIST).contains("fromId=0"));
        assertEquals(20, page.adapter.getCount());
    }

    @Test
    public void footerLoadsMoreFailsRetriesAndEnds() {
        final ActivityPageFragment page = openEventsTab();
        final LoadMoreView footer = loadMoreRow(page.mListView);
        assertEquals("Tap to load more", text(footer));
        String last = page.adapter.getItem(19).id;
        int before = requestCount(LIST);

        // Only the next request fails; the retry after it reaches the server normally.
        server.failNext(LIST);
        footer.performClick();
        assertEquals("Loading…", text(footer));
        footer.performClick(); // a second tap while loading asks for nothing
        waitUntil(() -> text(footer).equals("Loading failed, tap to retry"));
        assertEquals(before + 1, requestCount(LIST));

        footer.performClick();
        waitUntil(() -> text(footer).equals("No more items"));
        // 20 rows plus the last 6 make 26, a page shorter than 20, after which the footer says
        // there is no more.
        assertEquals(26, page.adapter.getCount());
        // The pattern needs fromId to equal the last row's id up to the next parameter or the end,
        // so an id that only begins the same way does not match.
        assertTrue(server.lastRequest(LIST).matches(".*[?&]fromId=" + last + "(&.*)?"));
    }

    private static String text(LoadMoreView footer) {
        return ((TextView) footer.findViewById(R.id.message)).getText().toString();
    }
}
