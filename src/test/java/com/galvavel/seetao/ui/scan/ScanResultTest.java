package com.galvavel.seetao.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A shake while the TV plays a tone whose id the server knows shows that program's scene, and the
 * scan history lists it and reopens it (p1's first scene is id 1000: a 1 kHz tone).
 */
public class ScanResultTest extends AppTestBase {

  private static final double TONE_HZ = 1000;

  private MainActivity main;

  @Before
  public void device() {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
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

  private static ContainerActivity next(Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("a page was opened", intent);
    ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    idle();
    return page;
  }

  /** Me tab → Scan, a shake while the TV plays the tone, until the result page shows. */
  private ContainerActivity scanTheTone() {
    ShadowAudioRecord.setSource(ScanPagesTest.microphone(TONE_HZ));
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    main.findViewById(R.id.tab_me).performClick();
    idle();
    main.findViewById(R.id.scan_button).performClick();
    final ContainerActivity scan = next(main);
    shadowOf(scan).getNextStartedActivity(); // the first-scan instruction
    SensorManager sensors = (SensorManager) scan.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    for (int i = 0; i <= 20; i++) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
          .setValues(new float[] {15, 10, 5}).setTimestamp(i * 20000000L).build());
    }
    for (int i = 0; i < 600 && server.lastRequest("scan.php") == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      sleep(10);
    }
    assertTrue(server.lastRequest("scan.php").contains("soundId=" + (int) TONE_HZ));
    waitUntil(() -> scan.findViewById(R.id.program_title) != null
        && "Spring Garden".equals(((TextView) scan.findViewById(R.id.program_title)).getText().toString()));
    return scan;
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void aToneTheServerKnowsShowsItsProgramsScene() {
    ContainerActivity scan = scanTheTone();
    assertEquals(View.INVISIBLE, scan.findViewById(R.id.title).getVisibility());
    ViewPager pager = (ViewPager) scan.findViewById(R.id.view_pager);
    RecyclerView thumbnails = (RecyclerView) scan.findViewById(R.id.recycler_view);
    assertTrue(pager.getAdapter().getCount() > 0);
    assertEquals(pager.getAdapter().getCount(), thumbnails.getAdapter().getItemCount());
    // the scene heard is the one shown: its first item is the still of that scene
    assertEquals(0, pager.getCurrentItem());
    assertEquals(View.GONE, scan.findViewById(R.id.back).getVisibility());
  }

  @Test
  public void theResultIsInTheScanHistoryWhichReopensIt() {
    final ContainerActivity scan = scanTheTone();
    scan.findViewById(R.id.settings).performClick();
    ContainerActivity settings = next(scan);
    ListView rows = (ListView) settings.findViewById(R.id.list_view);
    rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    final ContainerActivity history = next(settings);
    final ListView list = (ListView) history.findViewById(R.id.list_view);
    waitUntil(() -> list.getAdapter().getCount() == 1);
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Program: Spring Garden", ((TextView) row.findViewById(R.id.program_title)).getText().toString());

    int before = server.requests().size();
    list.performItemClick(row, 0, 0);
    waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
    assertTrue(server.requests().size() > before && server.lastRequest("scan.php").contains("soundId=" + (int) TONE_HZ));
    ContainerActivity reopened = next(history);
    assertEquals("Spring Garden", ((TextView) reopened.findViewById(R.id.program_title)).getText().toString());
    assertEquals(View.VISIBLE, reopened.findViewById(R.id.back).getVisibility());
  }
}
