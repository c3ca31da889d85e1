/*
 * Walks the settings page reached from the signed-out Me tab, and the About page behind its last
 * row, checking what each row does. tapRow builds a row from the adapter, clicks it and idles, and
 * returns the row so its children, such as the push switch, can be used. As the tests use them,
 * positions 0 to 5 are share, feedback, the app-market page, the push switch, clear cache and
 * About. Tests that change process-wide state (a system property, the security manager, the
 * test-environment setting) restore it in finally blocks, so later tests don't inherit it.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.widgets.SwitchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.Permission;
import java.time.Duration;

/** The settings page (Me tab → settings) row by row, and the About page it opens. */
public class SettingsPagesTest extends AppTestBase {

  /** Me tab (signed out) → settings, as a user gets there. */
  private static ContainerActivity openSettings() {
    MainActivity main = startMain(R.id.tab_me);
    main.findViewById(R.id.settings).performClick();
    return startedPage(main);
  }

  private static View tapRow(ContainerActivity settings, int position) {
    ListView list = (ListView) settings.findViewById(R.id.list_view);
    // getView builds the row without it being on screen; performItemClick runs the list's item
    // listener with it, and idle lets what it posted, such as starting a page, run.
    View row = list.getAdapter().getView(position, null, list);
    list.performItemClick(row, position, position);
    idle();
    return row;
  }

  private static ContainerActivity openAbout() {
    ContainerActivity settings = openSettings();
    // Position 5 is the About row.
    tapRow(settings, 5);
    return startedPage(settings);
  }

  @Test
  public void eachSettingsRowDoesWhatItSays() {
    ContainerActivity settings = openSettings();
    assertEquals(6, ((ListView) settings.findViewById(R.id.list_view)).getAdapter().getCount());
    assertEquals(View.GONE, settings.findViewById(R.id.btn_sign_out).getVisibility()); // signed out

    tapRow(settings, 0);
    // Row 0 shares the app and reports success with a toast.
    assertEquals(settings.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

    tapRow(settings, 1);
    ContainerActivity feedback = startedPage(settings);
    assertNotNull(feedback.findViewById(R.id.send));

    tapRow(settings, 2);
    Intent market = shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    // Row 2 opens the app-market details page for the app's own package.
    assertEquals("market://details?id=com.galvavel.seetao", market.getDataString());

    tapRow(settings, 5);
    ContainerActivity about = startedPage(settings);
    assertEquals("Version 2.2.1", text(about, R.id.version));
    about.findViewById(R.id.support_email).performClick();
    Intent mail = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    assertArrayEquals(new String[] {"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
  }

  @Test
  public void thePushSwitchAndClearCacheRowsChangeWhatTheyName() throws Exception {
    ContainerActivity settings = openSettings();
    Settings prefs = Settings.getInstance(settings);
    // Push messages start switched on.
    assertTrue(prefs.isPushMsgOn());
    SwitchView push = (SwitchView) tapRow(settings, 3).findViewById(R.id.switch_view);
    tap(push);
    assertFalse(prefs.isPushMsgOn());
    // Tapped again while it still slides, the switch goes back.
    long t = SystemClock.uptimeMillis();
    // Two down/up pairs 150 ms apart, each followed by 150 ms of looper time: the first starts the
    // switch sliding back on, and the second comes while that slide still runs.
    for (long down : new long[] {t, t + 150}) {
      push.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
      push.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }
    // 400 ms lets any slide finish before the setting is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    assertFalse(prefs.isPushMsgOn());

    ImageLoader loader = ImageLoader.getInstance();
    // One memory entry and one disk entry give the clear-cache row something to remove; the disk
    // directory is created first because save writes into it.
    loader.getMemoryCache().put("http://img.example/a.jpg_100x100", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    loader.getDiskCache().getDirectory().mkdirs();
    assertTrue(loader.getDiskCache().save("http://img.example/a.jpg", new ByteArrayInputStream(new byte[64]), null));
    tapRow(settings, 4);
    // Clearing ends asynchronously; the success toast marks its end, after which both entries must
    // be gone.
    waitUntil(() -> settings.getString(R.string.clear_cache_success).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(loader.getMemoryCache().keys().isEmpty());
    assertFalse(loader.getDiskCache().get("http://img.example/a.jpg").exists());
  }

  @Test
  public void theUpdateCheckAnswersUpToDateAndOffersANewerVersion() {
    try {
      // Set to the version the About page shows, the check must answer up to date; 2.3.0 below is
      // newer and must bring an offer dialog.
      System.setProperty("umeng.online.latest_version", "2.2.1");
      ContainerActivity settings = openSettings();
      tapRow(settings, 5);
      ActivityController<ContainerActivity> page = startedPageController(settings);
      ContainerActivity about = page.get();
      about.findViewById(R.id.check_update).performClick();
      idle();
      assertEquals(about.getString(R.string.already_up_to_date), ShadowToast.getTextOfLatestToast());

      System.setProperty("umeng.online.latest_version", "2.3.0");
      about.findViewById(R.id.check_update).performClick();
      idle();
      AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(offer.isShowing());
      assertEquals("Version 2.3.0 is available.", shadowOf(offer).getMessage().toString());

      // Once About is closed, the startup check on Wi-Fi offers the update by itself again.
      about.findViewById(R.id.back).performClick();
      // About goes through pause, stop and destroy, so it is fully closed before the startup check
      // runs.
      page.pause().stop().destroy();
      // Dismissing the first offer lets the assert below require a different dialog that is
      // showing.
      offer.dismiss();
      ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A connected Wi-Fi network is the condition the startup check needs.
      shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
          ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      // A fresh MainActivity runs its startup, which performs the check.
      Robolectric.buildActivity(MainActivity.class).setup();
      idle();
      AlertDialog startup = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(startup != offer && startup.isShowing());
    } finally {
      // Cleared in finally, so the property never reaches other tests, even when an assert fails.
      System.clearProperty("umeng.online.latest_version");
    }
  }

  /** Stops System.exit (the restart's last step) so that the test goes on. */
  private static final class NoExit extends SecurityManager {
    @Override
    public void checkExit(int status) {
      // Turns System.exit into a SecurityException carrying the status, e.g. "exit 0", which the
      // test reads back.
      throw new SecurityException("exit " + status);
    }

    /**
     * Allowing every other permission check keeps the rest of the JVM working while this manager
     * is installed; the two-argument form below does the same.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
  }

  @Test
  public void aLongPressOnTheLogoSwitchesTheTestEnvironmentAndSchedulesARestart() {
    ContainerActivity about = openAbout();
    Settings prefs = Settings.getInstance(about);
    assertFalse(prefs.isTestEnvironment());
    NoExit noExit = new NoExit();
    try {
      // The long press must report it was handled, turn the test environment on and show the
      // matching toast.
      assertTrue(about.findViewById(R.id.logo).performLongClick());
      assertTrue(prefs.isTestEnvironment());
      assertEquals(about.getString(R.string.test_environment_on), ShadowToast.getTextOfLatestToast());

      // Installed only now, just before the delayed restart runs.
      System.setSecurityManager(noExit);
      assertTrue(System.getSecurityManager() == noExit);
      SecurityException exit = null;
      try {
        // 3000 ms of main-looper time runs the delayed restart; its System.exit throws, and the
        // exception may arrive wrapped, so the cause chain is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
      } catch (RuntimeException e) {
        // Stops at the first SecurityException in the chain; any failure without one is rethrown
        // unchanged.
        for (Throwable c = e; c != null && exit == null; c = c.getCause()) {
          if (c instanceof SecurityException) exit = (SecurityException) c;
        }
        if (exit == null) throw e;
      }
      assertEquals("exit 0", exit.getMessage());
      // Before exiting, the restart scheduled an RTC alarm whose pending intent launches
      // MainActivity.
      AlarmManager alarms = (AlarmManager) about.getSystemService(Context.ALARM_SERVICE);
      ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
      assertEquals(AlarmManager.RTC, restart.getType());
      assertEquals(MainActivity.class.getName(),
          shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    } finally {
      // Removes the manager only if this test's instance is still the one installed.
      if (System.getSecurityManager() == noExit) System.setSecurityManager(null);
      prefs.setTestEnvironment(false); // never leave the app pointed at the test address
    }
  }
}
