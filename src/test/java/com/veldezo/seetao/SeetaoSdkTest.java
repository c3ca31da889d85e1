package com.veldezo.seetao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.MainActivity;
import com.veldezo.seetao.ui.SeetaoShakeActivity;
import com.veldezo.seetao.ui.SeetaoWebActivity;
import com.veldezo.seetao.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * The SDK's jobs: its login at app start, and the shake screen of MainActivity's scan button (a shake
 * with a tone opens the shake page of the tone's id, silence opens it with id 0 after 8 s, History opens
 * the history page). The microphone is Robolectric's AudioRecord fed with PCM; the audio engine
 * stand-in (stubs/native) reads a steady tone held for a second as the id of its frequency.
 */
public class SeetaoSdkTest extends AppTestBase {

  @After
  public void microphoneOff() {
    ShadowAudioRecord.clearSource();
  }

  @Test
  public void loginAtStartStoresTheServersConfig() throws Exception {
    waitUntil(() -> "SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", "")));
    // The server's reply, stored: the pages of its own https address.
    JSONObject config = new JSONObject(ResourceUtil.getPref("ClientConfig", ""));
    assertEquals(server.sdkUrl() + "interact/index", config.getString("shake_url"));
    assertEquals(server.sdkUrl() + "interact/history", config.getString("history_url"));
  }

  @Test
  public void shakeWithAToneOpensTheShakePageOfItsId() {
    ShadowAudioRecord.setSource(microphone(1000));
    SeetaoShakeActivity shake = openShakeScreen();
    shake(shake);

    for (int i = 0; i < 600 && shadowOf(shake).peekNextStartedActivity() == null; i++) {
      advance(10);
    }
    Intent next = shadowOf(shake).getNextStartedActivity();
    String url = next.getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/index?watermark_id=1000&"));
    SeetaoWebActivity web = Robolectric.buildActivity(SeetaoWebActivity.class, next).setup().get();
    WebView page = (WebView) web.findViewById(ResourceUtil.getResourceId(web, "id", "seetao_result_type_webview"));
    assertEquals(url, shadowOf(page).getLastLoadedUrl());
  }

  @Test
  public void silenceOpensTheShakePageWithIdZeroAfterEightSeconds() {
    ShadowAudioRecord.setSource(microphone(0));
    SeetaoShakeActivity shake = openShakeScreen();
    shake(shake);

    advance(7000);
    assertEquals(null, shadowOf(shake).peekNextStartedActivity());
    advance(1500);
    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/index?watermark_id=0&"));
  }

  @Test
  public void historyOpensTheHistoryPage() {
    SeetaoShakeActivity shake = openShakeScreen();
    shake.findViewById(ResourceUtil.getResourceId(shake, "id", "seetao_main_activity_type_history")).performClick();

    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/history?"));
  }

  @Test
  public void historyWithoutAStoredConfigLogsInAndThenOpensTheHistoryPageOnce() {
    SeetaoShakeActivity shake = openShakeScreen();
    // As after a start without network: no client config stored.
    shake.getSharedPreferences("SeetaoSDK", Context.MODE_APPEND).edit().remove("ClientConfig").commit();
    shake.findViewById(ResourceUtil.getResourceId(shake, "id", "seetao_main_activity_type_history")).performClick();

    waitUntil(() -> shadowOf(shake).peekNextStartedActivity() != null);
    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/history?"));
    assertEquals(null, shadowOf(shake).getNextStartedActivity());
  }

  /** MainActivity's scan button, once the SDK has logged in. */
  private SeetaoShakeActivity openShakeScreen() {
    waitUntil(() -> "SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", "")));
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.scan_button).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(SeetaoShakeActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(SeetaoShakeActivity.class, intent).setup().get();
  }

  /** 0.4 s of strong accelerometer samples, as a shaken phone gives. */
  private static void shake(SeetaoShakeActivity activity) {
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    for (int i = 0; i <= 20; i++) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
          .setValues(new float[] {15, 10, 5}).setTimestamp(i * 20000000L).build());
    }
  }

  /** Runs the main looper for ms of its clock (in steps of at most 100 ms, 10 ms apart), while the recorder reads. */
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

  /** A microphone hearing a sine of hz (0: silence), 48 kHz 16-bit, about ten times faster than real time. */
  private static ShadowAudioRecord.AudioRecordSource microphone(final double hz) {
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
}
