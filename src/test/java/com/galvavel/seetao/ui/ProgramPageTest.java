/*
 * Exercises the program page end to end: it opens program p1 from a Discover row or from app
 * links, switches tabs through the sticky SlidingSegment header, and checks each tab's rows, the
 * comment bar and the pages rows open. Other tests follow a selection (the inline chips and the
 * episode picker page), collect and share, and the introduction page. They count the server's
 * program_detail.php requests to prove that a selection really reloads. tab must run before rows
 * or count, since the list shows only the current tab's rows; tab, rows and count are not private,
 * so other tests in the package can use them.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.base.list.StickyListHeadersListView;
import com.galvavel.seetao.ui.views.StillCellView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program page against the replacement server: opened from a Discover row or an app link it shows
 * program p1 on each tab; a selection (inline or on the picker page) loads that program; collect, share
 * and the introduction page.
 */
public class ProgramPageTest extends AppTestBase {

    /**
     * The descriptions the server returns for p1 and p4; comparing the description view with them
     * is how the tests tell which program the page shows.
     */
    private static final String P1_TEXT = "Lin opens a flower shop and finds her family again. Season two of the drama.";
    private static final String P4_TEXT = "The first season: Lin comes back to her home town.";

    @Test
    public void discoverRowOpensTheProgramWithEachTab() {
        MainActivity main = startMain(R.id.tab_discover);
        final DiscoverPageFragment discover = (DiscoverPageFragment) tabPage(main, MainActivity.tabDiscover);
        // The online adapter fills asynchronously, so the search below waits for at least one
        // item.
        waitUntil(() -> discover.onlineAdapter.getCount() > 0);
        // p1's position in the Discover list isn't fixed, so the loop walks the items until the id
        // matches.
        int row = 0;
        while (!"p1".equals(discover.onlineAdapter.getItem(row).id)) row++;
        // getView builds the row on its own and performClick runs its listener, so the row need
        // not be on screen.
        discover.onlineAdapter.getView(row, null, discover.onlineListView).performClick();
        // The controller is kept, not just the activity, so the page can be recreated at the end.
        ActivityController<ContainerActivity> controller = startedPageController(main);
        final Activity page = controller.get();
        waitUntil(() -> P1_TEXT.equals(text(page, R.id.description)));
        assertEquals("Spring Garden", text(page, R.id.title));
        // Only checks that some channel name is shown, not which one.
        assertFalse(text(page, R.id.channel_name).isEmpty());

        tab(page, 0);
        assertEquals(6, count(page, StillCellView.class)); // tab 0: the first stills, 3 a row
        tab(page, 1);
        assertTrue(rows(page).containsAll(List.of("30 reviews", "#BestCoat# the red one, no doubt", "Episode 2 made me cry")));
        // The comment bar shows on the reviews tab and is hidden again on tab 3.
        assertEquals(View.VISIBLE, page.findViewById(R.id.comment_bar).getVisibility());
        tab(page, 2);
        assertTrue(rows(page).contains("Spring sale: 20% off Lin's coats"));
        tapRow(page, "Lin's best look");
        // getNextStartedActivity removes the intent from the queue, so the next tap's intent is
        // the next one read.
        Intent vote = shadowOf(page).getNextStartedActivity();
        assertEquals(VotePageFragment.class.getName(), pageClass(vote));
        assertEquals("v1", vote.getBundleExtra("KeyFragmentArgs").getString("KeyVoteId"));
        tapRow(page, "Spring sale: 20% off Lin's coats");
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals("com.galvavel.seetao.ui.web.WebPageFragment", pageClass(web));
        assertEquals(server.appUrl() + "page/spring-sale.html", web.getBundleExtra("KeyFragmentArgs").getString("KeyUrl"));
        tab(page, 3);
        assertTrue(rows(page).containsAll(List.of("Red wool coat no.1", "¥399", "Black umbrella")));
        assertEquals(View.GONE, page.findViewById(R.id.comment_bar).getVisibility());

        // Recreated (e.g. after rotation), the page comes back on the tab it was on.
        controller.recreate();
        // The old activity is destroyed by recreate, so the new instance is fetched from the
        // controller.
        final Activity again = controller.get();
        waitUntil(() -> rows(again).contains("Black umbrella"));
    }

    @Test
    public void appLinkOpensTheProgramAndASelectionLoadsIt() {
        MainActivity main = startMain();
        // A second program page for p2 lets the test check that a selection made on the p1 page
        // leaves the other page alone.
        final Activity other = openLink(main, "http://app.example/program?id=p2");
        final Activity page = openLink(main, "http://app.example/program?id=p1");
        // Both pages load independently, so one wait covers both.
        waitUntil(() -> P1_TEXT.equals(text(page, R.id.description)) && "City Kitchen".equals(text(other, R.id.title)));

        // Inline: the first chip is season 1 (p4).
        RecyclerView chips = (RecyclerView) page.findViewById(R.id.program_selection_horizontal_scroll);
        assertEquals(2, chips.getAdapter().getItemCount());
        chips.getChildAt(0).performClick();
        waitUntil(() -> P4_TEXT.equals(text(page, R.id.description)));
        // Exactly one detail request for p4 shows the chip tap loaded it once.
        assertEquals(1, detailRequests("p4"));

        // The picker page: season 2 (p1) switches this page back and closes the picker; the other page stays.
        page.findViewById(R.id.selection_layout).performClick();
        Activity picker = startedPage(page);
        assertEquals("Episodes", text(picker, R.id.title));
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // Skips the headers and takes the second entry, season 2 (p1).
        int position = list.getHeaderViewsCount() + 1;
        // The count taken before the tap lets the check below see exactly one new p1 request,
        // whatever earlier loads added.
        long before = detailRequests("p1");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // idle runs the picker's posted close before isFinishing is read.
        idle();
        assertTrue(picker.isFinishing());
        waitUntil(() -> P1_TEXT.equals(text(page, R.id.description)));
        assertEquals(before + 1, detailRequests("p1"));
        assertEquals("City Kitchen", text(other, R.id.title));
    }

    @Test
    public void collectAndShareTheProgram() {
        MainActivity main = startMain();
        // Collecting needs a signed-in user, so the test signs in with U1_PHONE first.
        signIn(main, U1_PHONE);
        final Activity page = openLink(main, "http://app.example/program?id=p1");
        // 120 is p1's collect count from the server; one tap must raise it to 121 and select the
        // view.
        waitUntil(() -> "120".equals(text(page, R.id.collect_count)));

        page.findViewById(R.id.collect_count).performClick();
        waitUntil(() -> "121".equals(text(page, R.id.collect_count)));
        assertTrue(page.findViewById(R.id.collect_count).isSelected());
        String sent = server.lastRequest("collect.php");
        // The request is passed as the message, so a failure shows what was actually sent.
        assertTrue(sent, sent.contains("ask_status=add") && sent.contains("id=p1"));

        page.findViewById(R.id.share).performClick();
        shareToFirstTarget();
        assertEquals(page.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The first log entry under the share service's tag holds the shared text, which must name
        // the program and carry its app-link path.
        String shared = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
        assertTrue(shared, shared.contains("Spring Garden") && shared.contains("/program?id=p1"));
    }

    @Test
    public void descriptionOpensTheIntroduction() {
        final Activity page = openLink(startMain(), "http://app.example/program?id=p1");
        waitUntil(() -> P1_TEXT.equals(text(page, R.id.description)));
        // The channel name is read before the introduction opens, so the intro's channel list can
        // be checked to contain it.
        String channel = text(page, R.id.channel_name);

        page.findViewById(R.id.description).performClick();
        Activity intro = startedPage(page);
        assertEquals("Spring Garden", text(intro, R.id.title));
        assertEquals(P1_TEXT, text(intro, R.id.description));
        List<String> channels = new ArrayList<>();
        // texts gathers every text under the channels view into the list.
        texts(intro.findViewById(R.id.channels), channels);
        assertTrue(channels.toString(), channels.contains(channel));
    }

    /**
     * Counts program_detail.php requests whose query holds id as a whole parameter: wrapping the
     * query in '&' on both sides makes "&id=p1&" match only an exact value. Example:
     * "program_detail.php?id=p1&uid=3" becomes "&id=p1&uid=3&" and counts for p1; "?id=p12"
     * becomes "&id=p12&" and doesn't.
     */
    private static long detailRequests(String id) {
        return server.requests().stream().filter(r -> r.contains("program_detail.php")
                && ("&" + r.substring(r.indexOf('?') + 1) + "&").contains("&id=" + id + "&")).count();
    }

    /** Scrolls the program page to its sticky tab header, taps tab {@code index} and lets the slide finish. */
    static void tab(Activity page, int index) {
        StickyListHeadersListView list = (StickyListHeadersListView) page.findViewById(R.id.list_view);
        // Selecting the first position after the list headers scrolls the list so the sticky tab
        // header is showing.
        list.getWrappedList().setSelection(list.getWrappedList().getHeaderViewsCount());
        // 100 ms of main-looper time lets the scroll settle before the segment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> segments = new ArrayList<>();
        // The first SlidingSegment under the decor view is taken; its child at index is the tab
        // button.
        find(page.getWindow().getDecorView(), SlidingSegment.class, segments);
        ((ViewGroup) segments.get(0)).getChildAt(index).performClick();
        // 400 ms lets the slide finish, and idle then runs whatever it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();
    }

    /** Texts of the rows the program page's list shows on the current tab. */
    static List<String> rows(Activity page) {
        StickyListHeadersListView list = (StickyListHeadersListView) page.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each position is built fresh with getView, so rows off screen are included too.
            texts(adapter.getView(i, null, list.getWrappedList()), texts);
        }
        return texts;
    }

    /** Taps the row of the program page's list that shows this text. */
    private static void tapRow(Activity page, String text) {
        StickyListHeadersListView list = (StickyListHeadersListView) page.findViewById(R.id.list_view);
        View row = null;
        // The text must appear in some row: the loop has no bound and stops only at the first row
        // whose views contain it.
        for (int i = 0; row == null; i++) {
            row = find(list.getAdapter().getView(i, null, list.getWrappedList()), text);
        }
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    static int count(Activity page, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Searches the whole window, not just the list, e.g. the 6 StillCellViews on tab 0.
        find(page.getWindow().getDecorView(), type, found);
        return found.size();
    }
}
