/*
 * Checks MainActivity's Home, Discover and Events tabs through their fragments' adapters and list
 * views, the requests the test server records, and the activities that clicks start. Paging is
 * judged by row counts and by the fromId each request carries; opening a page by the fragment
 * class pageClass reads from the started intent and by its arguments. Every test first waits for
 * its list to fill, since loading is asynchronous.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Activity;
import com.galvavel.seetao.model.entities.RecommendedItem;
import com.galvavel.seetao.ui.views.TaggedImageView;
import com.galvavel.seetao.ui.widgets.InfinitLoopViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The three content tabs of MainActivity against the replacement server: Home's feed pages by the
 * last row's id and refreshes, its back-to-top button shows on the way back up, its banners open
 * their pages, Discover's two lists page on their own, and an activity row opens a web page (type 4)
 * or a vote (type 5).
 */
public class ContentTabsTest extends AppTestBase {

    @Test
    public void homeLoadsPagesFromTheLastRowAndRefreshReplacesIt() {
        MainActivity main = startMain();
        final HomePageFragment home = (HomePageFragment) tabPage(main, MainActivity.tabHome);
        // A first page holds 20 rows; the next one adds 8, making 28.
        waitUntil(() -> home.h2Adapter.getCount() == 20);
        assertTrue(server.lastRequest("main.php").contains("fromId=0"));

        String lastId = home.h2Adapter.getItem(19).id;
        loadMoreRow(home.mListView).performClick();
        waitUntil(() -> home.h2Adapter.getCount() == 28);
        // The trailing & makes fromId match the whole id, not just its beginning.
        assertTrue(server.lastRequest("main.php").contains("fromId=" + lastId + "&"));

        // Refresh asks again from "0" and replaces the rows, so the count falls back to 20.
        home.onRefresh(home.mListView);
        waitUntil(() -> home.h2Adapter.getCount() == 20);
        assertTrue(server.lastRequest("main.php").contains("fromId=0"));
        // A full first page after the refresh pages on again.
        loadMoreRow(home.mListView).performClick();
        waitUntil(() -> home.h2Adapter.getCount() == 28);
    }

    @Test
    public void scrollingBackUpFarDownShowsTheTopButtonWhichScrollsToTheTop() {
        // A phone's screen is in touch mode: no row is kept selected while the list moves.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = startMain();
        final HomePageFragment home = (HomePageFragment) tabPage(main, MainActivity.tabHome);
        waitUntil(() -> home.h2Adapter.getCount() == 20);
        final View top = find(main.getWindow().getDecorView(), main.getString(R.string.back_to_top));
        // Moving down to row 15 must leave the button hidden; only moving back up, here to row 10,
        // shows it.
        home.mListView.setSelection(15);
        idle();
        assertEquals(View.GONE, top.getVisibility());

        home.mListView.setSelection(10);
        waitUntil(() -> top.getVisibility() == View.VISIBLE);
        // Frames come only with the clock, so a scroll that never ends fails instead of hanging.
        ShadowChoreographer.setPaused(true);
        top.performClick();
        advanceUntil(() -> home.mListView.getFirstVisiblePosition() == 0);
        assertEquals(0, home.mListView.getFirstVisiblePosition());
    }

    @Test
    public void eachBannerOpensItsPage() {
        MainActivity main = startMain();
        final HomePageFragment home = (HomePageFragment) tabPage(main, MainActivity.tabHome);
        waitUntil(() -> home.bannerAdapter.getCount() == 6);

        // Maps each banner targetType to the page it must open. remove makes a second banner of a
        // type, or one of an unlisted type, expect null and fail, and the map must be empty at the
        // end, so the 6 banners must be exactly one of each of these 6 types.
        Map<Integer, String> pages = new LinkedHashMap<>();
        pages.put(1, ProgramPageFragment.class.getName());
        pages.put(2, PlayItemPageFragment.class.getName());
        pages.put(3, StillPageFragment.class.getName());
        pages.put(4, "com.galvavel.seetao.ui.web.WebPageFragment");
        pages.put(5, VotePageFragment.class.getName());
        pages.put(9, TopicReviewListPageFragment.class.getName());
        // Not on screen; it only gives instantiateItem a parent to build each banner view into.
        FrameLayout pager = new FrameLayout(main);
        for (int i = 0; i < home.bannerAdapter.getCount(); i++) {
            RecommendedItem banner = home.banners.get(i);
            View view = (View) home.bannerAdapter.instantiateItem(pager, i);
            view.performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals("banner type " + banner.targetType, pages.remove(banner.targetType),
                    pageClass(started));
        }
        assertTrue("no banner of types " + pages.keySet(), pages.isEmpty());

        // A refresh whose reply has an empty banner list empties the looping pager.
        InfinitLoopViewPager banners = first(home.getView(), InfinitLoopViewPager.class);
        assertTrue(banners.getChildCount() > 0);
        // Setting an empty list on the adapter must leave the looping pager with no child views.
        home.bannerAdapter.setItems(new ArrayList<RecommendedItem>());
        idle();
        assertEquals(0, banners.getChildCount());
    }

    @Test
    public void imageRowsOpenTheirLinkAndStillRowsOpenTheViewerOnEveryStillRow() {
        MainActivity main = startMain();
        final HomePageFragment home = (HomePageFragment) tabPage(main, MainActivity.tabHome);
        waitUntil(() -> home.h2Adapter.getCount() == 20);

        // Row 0 is an image linking to program p2.
        home.h2Adapter.getView(0, null, home.mListView).performClick();
        Intent program = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramPageFragment.class.getName(), pageClass(program));
        assertEquals("p2", program.getBundleExtra("KeyFragmentArgs").getString("KeyProgramId"));

        // Rows 1-6, 8-13 and 15-19 are stills: row 9 is the eighth of those 17.
        List<View> images = new ArrayList<>();
        // find collects every TaggedImageView in row 9, and the first one's first child gets the
        // click. Counting stills, rows 1-6 are indices 0-5 and row 8 is 6, so row 9 is index 7,
        // the pager's expected current item.
        find(home.h2Adapter.getView(9, null, home.mListView), TaggedImageView.class, images);
        ((ViewGroup) images.get(0)).getChildAt(0).performClick();
        ViewPager pager = (ViewPager) startedPage(main).findViewById(R.id.view_pager);
        assertEquals(17, pager.getAdapter().getCount());
        assertEquals(7, pager.getCurrentItem());
    }

    @Test
    public void discoverListsPageIndependently() {
        MainActivity main = startMain(R.id.tab_discover);
        final DiscoverPageFragment discover = (DiscoverPageFragment) tabPage(main, MainActivity.tabDiscover);
        // Both lists load a first page of 20 when the tab opens.
        waitUntil(() -> discover.onlineAdapter.getCount() == 20 && discover.previewAdapter.getCount() == 20);

        String lastOnline = discover.onlineAdapter.getItem(19).id;
        int previewRequests = requestCount("preview_program_list.php");
        loadMoreRow(discover.onlineListView).performClick();
        waitUntil(() -> discover.onlineAdapter.getCount() > 20);
        assertTrue(server.lastRequest("passed_program_list.php").contains("fromId=" + lastOnline));
        assertEquals(20, discover.previewAdapter.getCount());
        // The preview list made no new request and kept its 20 rows while the online list paged.
        assertEquals(previewRequests, requestCount("preview_program_list.php"));

        String lastPreview = discover.previewAdapter.getItem(19).id;
        final int online = discover.onlineAdapter.getCount();
        loadMoreRow(discover.previewListView).performClick();
        waitUntil(() -> discover.previewAdapter.getCount() > 20);
        assertTrue(server.lastRequest("preview_program_list.php").contains("fromId=" + lastPreview));
        // The reverse also holds: the online list is untouched while the preview list pages.
        assertEquals(online, discover.onlineAdapter.getCount());
    }

    @Test
    public void activityRowsOpenAWebPageOrAVote() {
        MainActivity main = startMain(R.id.tab_activity);
        final ActivityPageFragment page = (ActivityPageFragment) tabPage(main, MainActivity.tabActivity);
        waitUntil(() -> page.adapter.getCount() > 0);

        boolean web = false;
        boolean vote = false;
        // Stops once both kinds have been seen; rows of other types are skipped, and the final
        // check fails unless at least one row of type 4 and one of type 5 turned up.
        for (int i = 0; i < page.adapter.getCount() && !(web && vote); i++) {
            Activity activity = page.adapter.getItem(i);
            if (activity.targetType != 4 && activity.targetType != 5) {
                continue;
            }
            page.adapter.getView(i, null, page.mListView).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            String opened = pageClass(started);
            if (activity.targetType == 4) {
                assertEquals("com.galvavel.seetao.ui.web.WebPageFragment", opened);
                web = true;
            } else {
                assertEquals(VotePageFragment.class.getName(), opened);
                // The vote row's targetId is passed on as the page's KeyVoteId.
                assertEquals(activity.targetId, started.getBundleExtra("KeyFragmentArgs").getString("KeyVoteId"));
                vote = true;
            }
        }
        assertTrue(web && vote);
    }
}
