/*
 * Runs the scan page from the Me tab, with a microphone fed by ShadowAudioRecord and the clock
 * moved forward by hand. openScan builds the main activity once per test, keeps it in main and
 * mainController, and opens a new scan page from it on every call. A second call therefore shows
 * whether the first-scan instruction starts again. Before shaking, each test takes the
 * instruction's intent off the scan activity.
 */
package com.galvavel.seetao.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.widgets.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The app's own scan (Me tab → Scan): the first-scan instruction, a shake that listens to the
 * microphone (Robolectric's AudioRecord fed with PCM), the preview after 18 s of silence, a sound the
 * server does not know, and the sound switch of the scan settings.
 */
public class ScanPagesTest extends AppTestBase {

  private MainActivity main;
  private ActivityController<MainActivity> mainController;

  @Before
  public void device() {
    shakeablePhone();
  }

  /** Me tab → Scan; the page presented in its own activity. */
  private ContainerActivity openScan() {
    // main stays null until the first call; later calls reuse the same activity.
    if (main == null) {
      mainController = Robolectric.buildActivity(MainActivity.class).setup();
      main = mainController.get();
      idle();
      main.findViewById(R.id.tab_me).performClick();
      idle();
    }
    main.findViewById(R.id.scan_button).performClick();
    return startedPage(main);
  }

  @Test
  public void theFirstScanPageOpensTheInstructionOnce() {
    ContainerActivity scan = openScan();
    // Peeking leaves the intent queued, so startedPage can still take it.
    assertEquals(ScanInstructionPageFragment.class.getName(), pageClass(shadowOf(scan).peekNextStartedActivity()));
    ContainerActivity page = startedPage(scan);
    assertEquals("What is shake?", ((TextView) page.findViewById(R.id.title)).getText().toString());

    ContainerActivity second = openScan();
    // The second scan page starts nothing, so the instruction opens only once.
    assertEquals(null, shadowOf(second).getNextStartedActivity());
  }

  @Test
  public void silenceFor18SecondsShowsThePreviewList() {
    ShadowAudioRecord.setSource(tone(0));
    final ContainerActivity scan = openScan();
    shadowOf(scan).getNextStartedActivity(); // the first-scan instruction
    long shakenAt = SystemClock.uptimeMillis();
    shake(scan);
    idle();
    assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_tip).getVisibility());

    // Moves the clock to 17 s after the shake, minus the time already spent: if the shake and idle
    // took 200 ms, it advances 16 800 ms. No preview request may exist yet.
    advance(17000 - (SystemClock.uptimeMillis() - shakenAt));
    assertEquals(null, server.lastRequest("scan_preview.php"));
    // Another 1.5 s takes it to 18.5 s, past the 18 s of silence, so the preview page starts.
    advance(1500);
    waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
    assertEquals(ScanResultPreviewFragment.class.getName(), pageClass(shadowOf(scan).peekNextStartedActivity()));
    ContainerActivity preview = startedPage(scan);
    ListView list = (ListView) preview.findViewById(R.id.list_view);
    ListAdapter adapter = list.getAdapter();
    boolean nowPlaying = false;
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      // The flag collects over all rows, so one row with "Now playing" is enough.
      nowPlaying |= find(row, "Now playing") != null;
    }
    assertTrue("a program on air is listed", nowPlaying);
    // The tip that showed after the shake is hidden once the preview opens.
    assertEquals(View.INVISIBLE, scan.findViewById(R.id.scan_tip).getVisibility());
  }

  @Test
  public void aSoundTheServerDoesNotKnowShowsNoResult() {
    // 3950 is sent as the soundId, and the server has no scene for it.
    ShadowAudioRecord.setSource(tone(3950));
    final ContainerActivity scan = openScan();
    shadowOf(scan).getNextStartedActivity();
    shake(scan);
    advanceUntil(() -> server.lastRequest("scan.php") != null);
    assertTrue(server.lastRequest("scan.php").contains("soundId=3950"));
    waitUntil(() -> scan.findViewById(R.id.discover_program) != null);

    // "discover programs" closes the scan and brings the Discover tab up
    scan.findViewById(R.id.discover_program).performClick();
    idle();
    assertTrue(scan.isFinishing());
    // The controller pauses and resumes main by hand, and only then is Discover checked as
    // selected.
    mainController.pause().resume();
    idle();
    assertTrue(main.findViewById(R.id.tab_discover).isSelected());
  }

  @Test
  public void theSoundSwitchIsKept() {
    ContainerActivity scan = openScan();
    shadowOf(scan).getNextStartedActivity();
    scan.findViewById(R.id.settings).performClick();
    ContainerActivity settings = startedPage(scan);
    ListView list = (ListView) settings.findViewById(R.id.list_view);
    // Row 1 of the scan settings list holds the sound switch.
    View row = list.getAdapter().getView(1, null, list);
    SwitchView sound = (SwitchView) row.findViewById(R.id.switch_view);
    assertTrue(Settings.getInstance(settings).isShakeSoundOn());
    tap(sound);
    // The setting changes as soon as the switch is tapped.
    assertFalse(Settings.getInstance(settings).isShakeSoundOn());

    // kept: the settings page shows it off again, and a shake now vibrates instead of playing a sound
    ContainerActivity again = startedPage(openScanSettings());
    ListView list2 = (ListView) again.findViewById(R.id.list_view);
    View row2 = list2.getAdapter().getView(1, null, list2);
    assertFalse(((SwitchView) row2.findViewById(R.id.switch_view)).isChecked());
    Vibrator vibrator = (Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE);
    shake(scan);
    // Either a running vibration or a recorded pattern is accepted.
    assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getPattern() != null);
  }

  private ContainerActivity openScanSettings() {
    ContainerActivity scan = openScan();
    scan.findViewById(R.id.settings).performClick();
    return scan;
  }
}
