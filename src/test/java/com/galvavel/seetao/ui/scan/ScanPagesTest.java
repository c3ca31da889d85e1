package com.galvavel.seetao.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.widgets.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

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
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    // the raw sounds play as short clips
    ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
      @Override
      public ShadowMediaPlayer.MediaInfo get(DataSource source) {
        return new ShadowMediaPlayer.MediaInfo(300, 0);
      }
    });
  }

  @After
  public void microphoneOff() {
    ShadowAudioRecord.clearSource();
  }

  /** Me tab → Scan; the page presented in its own activity. */
  private ContainerActivity openScan() {
    if (main == null) {
      mainController = Robolectric.buildActivity(MainActivity.class).setup();
      main = mainController.get();
      idle();
      main.findViewById(R.id.tab_me).performClick();
      idle();
    }
    main.findViewById(R.id.scan_button).performClick();
    return next(main);
  }

  private static ContainerActivity next(Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("a page was opened", intent);
    ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    idle();
    return page;
  }

  /** 0.4 s of strong accelerometer samples, as a shaken phone gives. */
  private static void shake(Activity activity) {
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    for (int i = 0; i <= 20; i++) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
          .setValues(new float[] {15, 10, 5}).setTimestamp(i * 20000000L).build());
    }
  }

  /** Runs the main looper for ms of its clock (steps of 100 ms, 10 ms apart) while the recorder reads. */
  private static void advance(long ms) {
    for (long t = 0; t < ms; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** A microphone hearing a sine of hz (0: silence), 48 kHz 16-bit, faster than real time. */
  static ShadowAudioRecord.AudioRecordSource microphone(final double hz) {
    return new ShadowAudioRecord.AudioRecordSource() {
      long sample;

      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++, sample++) {
          buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / 48000.0));
        }
        try {
          Thread.sleep(1);
        } catch (InterruptedException e) {
          return -1;
        }
        return size;
      }
    };
  }

  private static TextView find(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        TextView t = find(g.getChildAt(i), text);
        if (t != null) return t;
      }
    }
    return null;
  }

  private static String pageClass(Intent intent) {
    return intent.getStringExtra("KeyFragmentClassName");
  }

  @Test
  public void theFirstScanPageOpensTheInstructionOnce() {
    ContainerActivity scan = openScan();
    Intent instruction = shadowOf(scan).getNextStartedActivity();
    assertEquals(ScanInstructionPageFragment.class.getName(), pageClass(instruction));
    ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, instruction).setup().get();
    assertEquals("What is shake?", ((TextView) page.findViewById(R.id.title)).getText().toString());

    ContainerActivity second = openScan();
    assertEquals(null, shadowOf(second).getNextStartedActivity());
  }

  @Test
  public void silenceFor18SecondsShowsThePreviewList() {
    ShadowAudioRecord.setSource(microphone(0));
    final ContainerActivity scan = openScan();
    shadowOf(scan).getNextStartedActivity(); // the first-scan instruction
    long shakenAt = SystemClock.uptimeMillis();
    shake(scan);
    idle();
    assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_tip).getVisibility());

    advance(17000 - (SystemClock.uptimeMillis() - shakenAt));
    assertEquals(null, server.lastRequest("scan_preview.php"));
    advance(1500);
    waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
    Intent intent = shadowOf(scan).getNextStartedActivity();
    assertEquals(ScanResultPreviewFragment.class.getName(), pageClass(intent));
    ContainerActivity preview = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    ListView list = (ListView) preview.findViewById(R.id.list_view);
    ListAdapter adapter = list.getAdapter();
    boolean nowPlaying = false;
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      nowPlaying |= find(row, "Now playing") != null;
    }
    assertTrue("a program on air is listed", nowPlaying);
    assertEquals(View.INVISIBLE, scan.findViewById(R.id.scan_tip).getVisibility());
  }

  @Test
  public void aSoundTheServerDoesNotKnowShowsNoResult() {
    ShadowAudioRecord.setSource(microphone(3950));
    final ContainerActivity scan = openScan();
    shadowOf(scan).getNextStartedActivity();
    shake(scan);
    for (int i = 0; i < 600 && server.lastRequest("scan.php") == null; i++) {
      advance(10);
    }
    assertTrue(server.lastRequest("scan.php").contains("soundId=3950"));
    waitUntil(() -> scan.findViewById(R.id.discover_program) != null);

    // "discover programs" closes the scan and brings the Discover tab up
    scan.findViewById(R.id.discover_program).performClick();
    idle();
    assertTrue(scan.isFinishing());
    mainController.pause().resume();
    idle();
    assertTrue(main.findViewById(R.id.tab_discover).isSelected());
  }

  @Test
  public void theSoundSwitchIsKept() {
    ContainerActivity scan = openScan();
    shadowOf(scan).getNextStartedActivity();
    scan.findViewById(R.id.settings).performClick();
    ContainerActivity settings = next(scan);
    ListView list = (ListView) settings.findViewById(R.id.list_view);
    View row = list.getAdapter().getView(1, null, list);
    SwitchView sound = (SwitchView) row.findViewById(R.id.switch_view);
    assertTrue(Settings.getInstance(settings).isShakeSoundOn());
    tap(sound);
    assertFalse(Settings.getInstance(settings).isShakeSoundOn());

    // kept: the settings page shows it off again, and a shake now vibrates instead of playing a sound
    ContainerActivity again = next(openScanSettings());
    ListView list2 = (ListView) again.findViewById(R.id.list_view);
    View row2 = list2.getAdapter().getView(1, null, list2);
    assertFalse(((SwitchView) row2.findViewById(R.id.switch_view)).isChecked());
    Vibrator vibrator = (Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE);
    shake(scan);
    assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getPattern() != null);
  }

  private static void tap(View view) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
  }

  private ContainerActivity openScanSettings() {
    ContainerActivity scan = openScan();
    scan.findViewById(R.id.settings).performClick();
    return scan;
  }
}
