/*
 * Feeds a 1000 Hz tone, shakes on a new scan page from the Me tab and waits for the result of
 * "Spring Garden". scanTheTone returns the scan page's controller so that a test can recreate the
 * activity. The tests check the result's pager and thumbnail list, that the result survives
 * recreation, and that the scan history lists the program and reopens it by sending the same
 * soundId again.
 */
package com.galvavel.seetao.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A shake while the TV plays a tone whose id the server knows shows that program's scene, and the
 * scan history lists it and reopens it (p1's first scene is id 1000: a 1 kHz tone).
 */
public class ScanResultTest extends AppTestBase {

  private static final double TONE_HZ = 1000;

  @Before
  public void device() {
    shakeablePhone();
  }

  /** Me tab → Scan, a shake while the TV plays the tone, until the result page shows. */
  private static ActivityController<ContainerActivity> scanTheTone() {
    ShadowAudioRecord.setSource(tone(TONE_HZ));
    MainActivity main = startMain(R.id.tab_me);
    main.findViewById(R.id.scan_button).performClick();
    final ActivityController<ContainerActivity> controller = startedPageController(main);
    final ContainerActivity scan = controller.get();
    shadowOf(scan).getNextStartedActivity(); // the first-scan instruction
    shake(scan);
    advanceUntil(() -> server.lastRequest("scan.php") != null);
    // (int) 1000.0 is 1000, so the request must carry soundId=1000.
    assertTrue(server.lastRequest("scan.php").contains("soundId=" + (int) TONE_HZ));
    waitUntil(() -> "Spring Garden".equals(text(scan, R.id.program_title)));
    return controller;
  }

  @Test
  public void aToneTheServerKnowsShowsItsProgramsScene() {
    ContainerActivity scan = scanTheTone().get();
    assertEquals(View.INVISIBLE, scan.findViewById(R.id.title).getVisibility());
    ViewPager pager = (ViewPager) scan.findViewById(R.id.view_pager);
    RecyclerView thumbnails = (RecyclerView) scan.findViewById(R.id.recycler_view);
    assertTrue(pager.getAdapter().getCount() > 0);
    // There is one thumbnail for each pager page.
    assertEquals(pager.getAdapter().getCount(), thumbnails.getAdapter().getItemCount());
    // the scene heard is the one shown: its first item is the still of that scene
    assertEquals(0, pager.getCurrentItem());
    // The back view is hidden on a result reached by a scan; the same result opened from the
    // history shows it.
    assertEquals(View.GONE, scan.findViewById(R.id.back).getVisibility());
  }

  @Test
  public void aRecreatedPageShowsTheSameResult() {
    // recreate destroys and rebuilds the activity, and the rebuilt page must show the program
    // again.
    ActivityController<ContainerActivity> scan = scanTheTone().recreate();
    idle();
    assertEquals("Spring Garden", text(scan.get(), R.id.program_title));
  }

  @Test
  public void theResultIsInTheScanHistoryWhichReopensIt() {
    final ContainerActivity scan = scanTheTone().get();
    scan.findViewById(R.id.settings).performClick();
    ContainerActivity settings = startedPage(scan);
    ListView rows = (ListView) settings.findViewById(R.id.list_view);
    // Row 0 of the scan settings opens the history; performItemClick sends the tap to the list's
    // item listener.
    rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    final ContainerActivity history = startedPage(settings);
    final ListView list = (ListView) history.findViewById(R.id.list_view);
    waitUntil(() -> list.getAdapter().getCount() == 1);
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Program: Spring Garden", ((TextView) row.findViewById(R.id.program_title)).getText().toString());

    // The request count taken before the tap shows that reopening sends a new request.
    int before = server.requests().size();
    list.performItemClick(row, 0, 0);
    waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
    assertTrue(server.requests().size() > before && server.lastRequest("scan.php").contains("soundId=" + (int) TONE_HZ));
    ContainerActivity reopened = startedPage(history);
    assertEquals("Spring Garden", text(reopened, R.id.program_title));
    assertEquals(View.VISIBLE, reopened.findViewById(R.id.back).getVisibility());
  }
}
