/*
 * Tests the app's push receiver by broadcasting intents shaped like the ones the push client
 * sends, then checking what the app did: notifications posted or held back, activities started,
 * the client id sent to the server, and the scan button's state. push is the shared step: it wraps
 * a JSON payload in the broadcast and idles the main looper, so the receiver has run before any
 * assertion. The base class resets the server and Settings before each test.
 */
package com.galvavel.seetao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvavel.seetao.model.scan.ScanStatusLoader;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Push messages as the push client broadcasts them (its action for PUSH_APPID "seetao"), and the client id. */
public class PushReceiverTest extends AppTestBase {

  /**
   * Every message carries this link; the first test checks that it reaches both the notification's
   * tap intent and the started activity.
   */
  private static final String LINK = "http://app.example/program?id=p1";

  private static void push(String json) {
    Intent intent = new Intent("com.igexin.sdk.action.seetao");
    // Limiting the broadcast to this app's package delivers it only to the app's own receivers.
    intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
    intent.putExtra("action", 10001);
    // The receiver gets the JSON as UTF-8 bytes under "payload", not as a string.
    intent.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    // Robolectric delivers the broadcast on the main looper, so without this idle the assertions
    // would run before the receiver.
    idle();
  }

  @Test
  public void transmissionPostsANotificationThatOpensTheLinkUnlessPushIsOff() {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    push("{\"action\":\"" + LINK + "\",\"title\":\"Tonight\",\"content\":\"New stills\",\"id\":7}");
    // The message's id becomes the notification id, so getNotification(7) below finds this
    // notification.
    assertEquals(1, shadowOf(manager).size());
    Notification notification = shadowOf(manager).getNotification(7);
    assertEquals("Tonight", shadowOf(notification).getContentTitle());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(Uri.parse(LINK), tap.getData());
    // Android hands the tap to the activity that takes app links.
    assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

    // With push turned off in Settings, the next message must post nothing, so the count stays at
    // 1 from the first message.
    Settings.getInstance(app).setPushMsgOn(false);
    push("{\"action\":\"" + LINK + "\",\"title\":\"Later\",\"content\":\"More\",\"id\":8}");
    assertEquals(1, shadowOf(manager).size());

    // A message of type notification opens its link at once.
    push("{\"pushType\":\"notification\",\"action\":\"" + LINK + "\"}");
    assertEquals(Uri.parse(LINK), shadowOf(app).getNextStartedActivity().getData());
  }

  @Test
  public void clientIdReachesTheServer() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // The id the push client stored under "clientid" in the "igexin_stub" preferences is the value
    // expected in the request.
    final String cid = RuntimeEnvironment.getApplication().getSharedPreferences("igexin_stub", Context.MODE_PRIVATE)
        .getString("clientid", null);
    // The id is sent in the background after start, so the test waits until the server has seen
    // the request.
    waitUntil(() -> server.lastRequest("push_reset.php") != null);
    assertTrue(server.lastRequest("push_reset.php").contains("pushDeviceToken=" + cid));
  }

  @Test
  public void scanStatusPushSetsTheScanButton() throws Exception {
    ScanStatusLoader.enableScanning(); // as in a fresh process
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    waitUntil(() -> server.lastRequest("scan_push.php") != null);
    final long settled = System.currentTimeMillis() + 500;
    waitUntil(() -> System.currentTimeMillis() > settled); // the server's answer is applied first
    // The view keeps its state in private fields, which flag reads by reflection.
    ScanAnimateViewV3 button = (ScanAnimateViewV3) main.findViewById(R.id.scan_button);

    // A false scanStatus marks the button unavailable and stops its animation; true restores both.
    push("{\"pushType\":\"transmissionData\",\"data\":{\"type\":\"scanStatus\",\"value\":\"false\"}}");
    assertTrue(flag(button, "unavailable"));
    assertFalse(flag(button, "animating"));

    push("{\"pushType\":\"transmissionData\",\"data\":{\"type\":\"scanStatus\",\"value\":\"true\"}}");
    assertFalse(flag(button, "unavailable"));
    assertTrue(flag(button, "animating"));
  }

  /**
   * Throws NoSuchFieldException if the view has no field with this name.
   */
  private static boolean flag(ScanAnimateViewV3 button, String name) throws Exception {
    Field field = ScanAnimateViewV3.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getBoolean(button);
  }
}
