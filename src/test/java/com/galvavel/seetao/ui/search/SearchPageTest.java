/*
 * Tests drive the search page opened from the main activity's search button. They type or submit
 * text in its search bar, then check the list rows, the recorded server requests, toasts and the
 * stored search history. openSearch reuses one MainActivity within a test and keeps the newest
 * page's controller, so lifecycle calls made after a second openSearch act only on that second
 * page. rows reads texts from the list's wrapped adapter instead of the laid-out children, so rows
 * scrolled off screen are counted too.
 */
package com.galvavel.seetao.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.model.db.SearchHistoryDao;
import com.galvavel.seetao.model.loaders.SearchLoader;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.widgets.ProgressView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Search from the Home tab: hot words, history, suggestions while typing, results and paging. */
public class SearchPageTest extends AppTestBase {

  /**
   * Started once per test and reused, so a second openSearch opens a fresh page from the same main
   * screen; the hot-word test depends on this because the words kept by the first page only show
   * on the next one.
   */
  private MainActivity main;
  /**
   * Replaced on every openSearch, so a later pause, stop or destroy reaches only the page opened
   * last.
   */
  private ActivityController<ContainerActivity> controller;

  private ContainerActivity openSearch() {
    if (main == null) {
      main = startMain();
    }
    main.findViewById(R.id.search).performClick();
    controller = startedPageController(main);
    return controller.get();
  }

  private static EditText type(Activity page, String text) {
    // Looked up inside search_bar, so an edit_text in another part of the page is not picked.
    EditText bar = (EditText) page.findViewById(R.id.search_bar).findViewById(R.id.edit_text);
    bar.setText(text);
    return bar;
  }

  private static void submit(Activity page, String text) {
    // IME_ACTION_SEARCH is the action the keyboard's search key sends, so the page's editor-action
    // listener runs as if the user had submitted.
    type(page, text).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
  }

  /** Texts of every row the list's own adapter holds (headers left out), laid out or not. */
  private static List<String> rows(ListView list) {
    List<String> out = new ArrayList<String>();
    // The cast needs the list to wrap its adapter for headers or footers; without that it throws
    // ClassCastException.
    ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // A null convertView makes the adapter build a new, unattached row each time.
      View row = adapter.getView(i, null, list);
      // Made visible so a row the adapter returned hidden is still read.
      row.setVisibility(View.VISIBLE);
      texts(row, out);
    }
    return out;
  }

  private static ListView list(Activity page) {
    return (ListView) page.findViewById(R.id.search_container).findViewById(R.id.list_view);
  }

  @Test
  public void hotWordsShowAndTappingOneSearchesIt() {
    openSearch();
    // The first page asks the server; the words it keeps show from the next page on.
    waitUntil(() -> SearchLoader.getHotWords() != null && SearchLoader.getHotWords().contains("coat"));
    final ContainerActivity page = openSearch();
    final TextView coat = find(page.findViewById(R.id.search_container), "coat");
    assertNotNull("hot word shown", coat);
    coat.performClick();
    waitUntil(() -> {
      List<String> shown = new ArrayList<String>();
      texts(page.findViewById(R.id.search_container), shown);
      // Results count as shown once the list has an adapter, the container holds more than three
      // texts and the tab segment exists.
      return list(page).getAdapter() != null && shown.size() > 3 && page.findViewById(R.id.sliding_segment) != null;
    });
    assertTrue(server.lastRequest("search.php").contains("query=coat"));
    assertEquals("coat", ((EditText) page.findViewById(R.id.edit_text)).getText().toString());
  }

  @Test
  public void searchesAreKeptNewestFirstAndCanBeCleared() {
    final ContainerActivity first = openSearch();
    submit(first, "boots");
    waitUntil(() -> first.findViewById(R.id.sliding_segment) != null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // history keeps times to the second
    submit(first, "coat");
    // Waiting for the coat request makes sure both searches have been stored before the page is
    // reopened.
    waitUntil(() -> server.lastRequest("search.php").contains("query=coat"));

    final ContainerActivity again = openSearch();
    // The clear row appears only once the history list has loaded, so it is the signal to read the
    // rows.
    waitUntil(() -> rows(list(again)).contains("Clear search history"));
    List<String> shown = rows(list(again));
    // indexOf gives -1 for a missing entry, so the check fails if either word is missing; for
    // [coat, boots, Clear search history] it is 0 < 1 and passes.
    assertTrue(shown.toString(), shown.indexOf("coat") >= 0 && shown.indexOf("coat") < shown.indexOf("boots"));

    ListView list = list(again);
    ListAdapter history = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    // The clear row is the adapter's last item; it is built fresh and its text view is clicked
    // directly.
    find(history.getView(history.getCount() - 1, null, list), "Clear search history").performClick();
    waitUntil(() -> "Search history cleared".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(!rows(list(again)).contains("coat"));
    // Checks the database as well, not only the list on screen.
    assertTrue(new SearchHistoryDao().queryAll().isEmpty());
  }

  @Test
  public void typingShowsServerSuggestions() {
    final ContainerActivity page = openSearch();
    type(page, "co");
    // the recommendations page takes the text after 100 ms, the server is asked after 500 ms more
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    // Together the two steps advance 700 ms, past the 100 ms delay and the 500 ms one that follows
    // it (due at 600 ms).
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
    waitUntil(() -> rows(list(page)).contains("coat"));
    List<String> rows = rows(list(page));
    // The typed text itself is the first suggestion row.
    assertEquals("co", rows.get(0));
    assertTrue(server.lastRequest("auto_complete.php").contains("str=co"));
  }

  @Test
  public void leavingTheResultsWhileAPageLoadsIsSafe() throws Exception {
    final ContainerActivity page = openSearch();
    submit(page, "coat");
    waitUntil(() -> page.findViewById(R.id.sliding_segment) != null);
    loadMoreRow(list(page)).performClick();
    page.onBackPressed();
    controller.pause().stop().destroy();
    // Confirms the load-more request went out although its page was already destroyed.
    waitUntil(() -> server.lastRequest("search.php").contains("pageNumber=1"));
    // Twenty rounds of a 20 ms sleep followed by idle give the background reply real time to
    // arrive and its main-thread callback a chance to run.
    for (int i = 0; i < 20; i++) {
      Thread.sleep(20);
      idle();
    }
    // the late page is dropped: no crash and no error shown for it
    assertEquals(null, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aResultArrivingInTheBackgroundShowsOnReturnAndOneAfterLeavingIsDropped() {
    final ContainerActivity page = openSearch();
    submit(page, "coat");
    // Saving state before stop puts the page in the background as when the user leaves the app,
    // while the search is still running.
    controller.pause().saveInstanceState(new Bundle()).stop();
    // The progress view disappearing shows the reply was handled while the page was stopped.
    waitUntil(() -> !ProgressView.isShowing(page));
    controller.restart().resume();
    idle();
    assertNotNull("results shown on return", page.findViewById(R.id.sliding_segment));
    assertEquals(null, ShadowToast.getTextOfLatestToast());

    // This openSearch replaces controller, so the destroy below ends only this second page.
    final ContainerActivity left = openSearch();
    submit(left, "coat");
    left.onBackPressed();
    controller.pause().stop().destroy();
    waitUntil(() -> !ProgressView.isShowing(left));
    assertEquals(null, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void resultsPageToASecondPageInEachTab() {
    final ContainerActivity page = openSearch();
    submit(page, "coat");
    waitUntil(() -> page.findViewById(R.id.sliding_segment) != null);
    final ListView list = list(page);
    // The first page of results fills 20 rows.
    assertEquals(20, rowCount(list));
    loadMoreRow(list).performClick();
    waitUntil(() -> server.lastRequest("search.php").contains("pageNumber=1"));
    assertTrue(server.lastRequest("search.php").contains("type=3"));
    // 28 rows means the second page added 8 to the first 20.
    waitUntil(() -> rowCount(list) == 28);

    SlidingSegment segment = (SlidingSegment) page.findViewById(R.id.sliding_segment);
    segment.getChildAt(1).performClick();
    idle();
    // items: two per row
    assertEquals(10, rowCount(list));
    loadMoreRow(list).performClick();
    waitUntil(() -> server.lastRequest("search.php").contains("type=2"));
    assertTrue(server.lastRequest("search.php").contains("pageNumber=1"));
    // After the second page the item tab grows from 10 to 14 rows.
    waitUntil(() -> rowCount(list) == 14);
  }

  @Test
  public void aQueryWithNoMatchNamesItInTheEmptyView() {
    final ContainerActivity page = openSearch();
    submit(page, "zzqx");
    // The curly quotes are part of the expected empty-view text.
    waitUntil(() -> find(page.findViewById(R.id.search_container), "No stills found for “zzqx”") != null);
  }
}
