/*
 * Drives the play-item page through Robolectric, starting from an app link for item i1_3 and from
 * one for an id that fails to load. Each test waits for the page to fill, then taps views and
 * reads what the shadows recorded: the URL the web view loaded, the next started activity with its
 * bundle arguments, toasts and dialogs.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The play-item page from an app link (item i1_3): price and images, buy, and its content opening the image list. */
public class PlayItemPageTest extends AppTestBase {

    private Activity openItem() {
        final Activity page = openLink(startMain(), "http://app.example/playItem?id=i1_3");
        // Waiting for the item's title means each test starts on a filled page and never on the
        // empty layout.
        waitUntil(() -> "Camel long coat no.3".equals(text(page, R.id.item_title)));
        return page;
    }

    @Test
    public void showsPriceAndImagesAndBuyOpensTheShop() {
        Activity page = openItem();
        assertEquals("¥459", text(page, R.id.price));
        // The item's picture and the still it is seen in.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());

        // Tapping buy starts a new page, and startedPage hands back that activity so its web view
        // can be checked.
        page.findViewById(R.id.tab_buy).performClick();
        Activity web = startedPage(page);
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // The shadow records the last URL passed to the web view, so the check doesn't depend on
        // the page rendering.
        assertEquals(server.appUrl() + "page/buy-i1_3.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void contentRowOpensTheImageListAtThatImage() {
        Activity page = openItem();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        assertEquals(2, rowCount(list));
        // The header is no content image: tapping it opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(page).getNextStartedActivity());

        // Header views take the first list positions, so adding their count skips them; the +1
        // picks the second content row, which is why the image list is expected to open at
        // Position 1.
        int row = list.getHeaderViewsCount() + 1;
        // The row is built from the adapter rather than taken from the screen, so it can be
        // clicked even if it isn't laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // peek leaves the intent queued, unlike getNextStartedActivity, so startedPage below can
        // still start it.
        Intent opened = shadowOf(page).peekNextStartedActivity();
        assertEquals(ImageListFragment.class.getName(), pageClass(opened));
        assertEquals(1, opened.getBundleExtra("KeyFragmentArgs").getInt("Position"));
        Activity images = startedPage(page);
        ListView imageList = (ListView) images.findViewById(R.id.list_view);
        assertEquals(2, rowCount(imageList));
        // A tap anywhere on the image list closes it.
        imageList.performItemClick(imageList.getChildAt(1), 1, 1);
        // idle runs the queued close before isFinishing is read.
        idle();
        assertTrue(images.isFinishing());
    }

    @Test
    public void anItemThatFailsToLoadLeavesShareAndBuyIdle() {
        Activity page = openLink(startMain(), "http://app.example/playItem?id=gone");
        // The network-error toast is the only sign the load failed; waiting for it makes the taps
        // below land on a page whose item never arrived.
        waitUntil(() -> page.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.tab_share).performClick();
        page.findViewById(R.id.tab_buy).performClick();
        // With no item loaded, neither a share dialog nor a new page may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
