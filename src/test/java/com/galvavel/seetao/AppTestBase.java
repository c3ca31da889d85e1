package com.galvavel.seetao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.framework.navigation.ContainerFragment;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.stubserver.StubServer;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.widgets.LoadMoreView;
import com.veldezo.seetao.util.TaskScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the app's tests: runs them in Robolectric against the replacement server (stubs/server).
 * <ul>
 * <li>{@code server}: the running {@link StubServer}; {@code server.requests()} / {@code lastRequest(part)}
 * show what the app sent, {@code server.smsCode(phone)} the code an SMS would have carried.</li>
 * <li>Before the class: starts the server (once per class loader, free ports on 127.0.0.1) and points the app
 * at it: system property {@code umeng.online.host} (the app's API host, read through the analytics
 * stand-in's online parameters) and {@code seetao.sdk.baseUrl} (the SDK's https backend).</li>
 * <li>Before each test: the server's state goes back to its data files (stubs/data), and the app's Settings
 * start again from this test's preferences, and the SDK's worker has finished its login. After each test:
 * Robolectric's microphone (AudioRecord) source is cleared, and the SDK's worker has finished its tasks.</li>
 * <li>{@link #idle()} runs the main looper once; {@link #waitUntil(Callable)} keeps idling it (okhttp replies
 * reach the main thread only then) until the condition holds (an exception counts as not yet), and fails
 * after 10 s.</li>
 * </ul>
 * Helpers (the pages are opened and signed in to through the app's own code, as a user gets there):
 * <ul>
 * <li>Pages: {@link #startMain()} / {@link #startMain(int)} start MainActivity (and tap a tab);
 * {@link #tabPage} is a tab's root page; {@link #startedPage} / {@link #startedPageController} start the page
 * (a ContainerActivity) that an activity opened last; {@link #openLink} follows an app link,
 * {@link #openPage} pushes a page as another page does.</li>
 * <li>Sign-in: {@link #signIn(Activity, String)} as the sign-in page does it (the SMS code from the server, then
 * phone and code); on the sign-in page itself {@link #requestSmsCode} and {@link #signInOnPage}.</li>
 * <li>Views: {@link #find(View, String)}, {@link #find(View, Class, List)}, {@link #first}, {@link #texts},
 * {@link #text}, {@link #pageClass}, {@link #rowCount}, {@link #tap}, {@link #clickDialogButton},
 * {@link #shareToFirstTarget()}, {@link #loadMoreRow}; {@link #requestCount}.</li>
 * <li>Scan: {@link #shakeablePhone()}, {@link #tone(double)} (for {@code ShadowAudioRecord.setSource}),
 * {@link #shake}, {@link #advance(long)}, {@link #advanceUntil}.</li>
 * </ul>
 * Data to test against (stubs/data/*.json): program p1 "Spring Garden" (on the air, 40 stills s1_1.., 45 items
 * i1_1.., 30 reviews r1_1..); 28 home rows and 25+ programs in each Discover list (pages of 20); "coat" finds 28
 * stills and 27 items; votes v1 running (one choice, image options), v2 ended, v3 not started (up to 2), v4
 * running (up to 2, text options; u2 = 13800000002 has voted o1); scan sound ids 1000-1700 (p1) and 2000-2100
 * (p2), i.e. tones of those Hz; user u1 = phone 13800000001 ({@link #U1_PHONE}; any 11-digit phone starting
 * with 1 gets a code).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

  protected static final String U1_PHONE = "13800000001";

  protected static StubServer server;

  @BeforeClass
  public static void startServer() {
    server = StubServer.start();
    System.setProperty("umeng.online.host", server.appUrl());
    System.setProperty("seetao.sdk.baseUrl", server.sdkUrl());
  }

  @Before
  public void resetServer() throws Exception {
    server.reset();
    // Settings keeps the first context it was given for the life of the process: drop it, as a new process would.
    Field settings = Settings.class.getDeclaredField("instance");
    settings.setAccessible(true);
    settings.set(null, null);
  }

  @After
  public void microphoneOff() {
    ShadowAudioRecord.clearSource();
  }

  /**
   * Lets the SDK's one worker thread finish what it was given: before the test its login at app start, so
   * that it doesn't run beside the test; after it the rest. Between tests Robolectric drops the preference
   * writes still queued, and a commit on that thread waiting for one would block it for good.
   */
  @Before
  @After
  public void sdkWorkDone() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    TaskScheduler.getInstance().execute(done::countDown);
    assertTrue("the SDK's worker finished", done.await(30, TimeUnit.SECONDS));
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void waitUntil(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      idle();
      Exception last = null;
      try {
        if (Boolean.TRUE.equals(condition.call())) return;
      } catch (Exception e) {
        last = e; // not ready yet (e.g. a view not laid out); retried until the time is up
      }
      if (System.currentTimeMillis() > end) {
        if (last != null) throw new AssertionError("condition not met within 10 s", last);
        fail("condition not met within 10 s");
      }
      sleep(15);
    }
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Starts MainActivity as the launcher does (Home tab), and runs the looper. */
  protected static MainActivity startMain() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return main;
  }

  /** Starts MainActivity and taps the tab with this view id (R.id.tab_me, R.id.tab_discover, …). */
  protected static MainActivity startMain(int tabId) {
    MainActivity main = startMain();
    main.findViewById(tabId).performClick();
    idle();
    return main;
  }

  /** The page at the root of tab index (MainActivity.tabHome, …). */
  protected static PageFragment tabPage(MainActivity main, int index) {
    return ((ContainerFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + index)).getCurrentFragment();
  }

  /** Starts, as Android would, the page (a ContainerActivity) that {@code from} opened last; runs the looper. */
  protected static ActivityController<ContainerActivity> startedPageController(Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("a page was opened", intent);
    assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
    ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    idle();
    return page;
  }

  protected static ContainerActivity startedPage(Activity from) {
    return startedPageController(from).get();
  }

  /** The page (its fragment's class name) that an intent for a ContainerActivity opens. */
  protected static String pageClass(Intent intent) {
    return intent.getStringExtra("KeyFragmentClassName");
  }

  /** Follows an app link from {@code from} (Navigation.handleUri) and starts the page it opens. */
  protected static ContainerActivity openLink(Activity from, String link) {
    assertTrue(link, Navigation.handleUri(from, link));
    return startedPage(from);
  }

  /** Opens the page as the app does from another page (Navigation.pushFragment starts a ContainerActivity). */
  protected static ContainerActivity openPage(PageFragment page) {
    FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    Navigation.pushFragment(from, page);
    return startedPage(from);
  }

  /** Signs in the user with this phone as the sign-in page does: asks for an SMS code, then signs in with it. */
  protected static void signIn(Activity activity, String phone) {
    AccountManager.getInstance().checkSignInStatus(phone, null);
    waitUntil(() -> server.smsCode(phone) != null);
    AccountManager.getInstance().signIn(activity, phone, server.smsCode(phone), null);
    waitUntil(() -> AccountManager.getInstance().getUser() != null);
  }

  /** On the sign-in page: types the phone, taps "send code" and waits for the resend countdown. */
  protected static void requestSmsCode(Activity signInPage, String phone) {
    ((EditText) signInPage.findViewById(R.id.phone_number_edit)).setText(phone);
    signInPage.findViewById(R.id.code_send).performClick();
    waitUntil(() -> ((TextView) signInPage.findViewById(R.id.code_send)).getText().toString().matches("\\d+s"));
  }

  /** On the sign-in page: requests the code, types what the SMS carried and taps Sign in. */
  protected static void signInOnPage(Activity signInPage, String phone) {
    requestSmsCode(signInPage, phone);
    ((EditText) signInPage.findViewById(R.id.msg_code_edit)).setText(server.smsCode(phone));
    signInPage.findViewById(R.id.sign_in).performClick();
  }

  /** The first TextView under root that shows exactly text, or null. */
  protected static TextView find(View root, String text) {
    return search(root, TextView.class, t -> text.equals(t.getText().toString()));
  }

  /** Adds every view of the type under v (v included) to out, depth first. */
  protected static void find(View v, Class<?> type, List<View> out) {
    if (type.isInstance(v)) out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }
  }

  /** The first laid-out (shown) view of this class under root, or null. */
  protected static <T extends View> T first(View root, Class<T> type) {
    return search(root, type, View::isShown);
  }

  /** The first view of the type under root (root included, depth first) that passes the test, or null. */
  private static <T extends View> T search(View root, Class<T> type, Predicate<T> test) {
    if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        T found = search(g.getChildAt(i), type, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Adds the texts of the visible, non-empty TextViews under v to out, depth first. */
  protected static void texts(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
  }

  /** What the TextView with this id shows. */
  protected static String text(Activity page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  /** A finger's tap (down, up 50 ms later), then 400 ms of the looper's clock (e.g. a switch's slide). */
  protected static void tap(View view) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
  }

  /** Clicks the button (or item) with this text in the dialog shown last. */
  protected static void clickDialogButton(String text) {
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ArrayList<View> found = new ArrayList<View>();
    dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    idle();
  }

  /** The rows of the list's own adapter (headers and footers left out). */
  protected static int rowCount(ListView list) {
    return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }

  /** Picks the first network on the share board shown last, and runs the looper. */
  protected static void shareToFirstTarget() {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    idle();
  }

  /** The load-more row at the end of the list, as the user reaches it. */
  protected static LoadMoreView loadMoreRow(ListView list) {
    ListAdapter adapter = list.getAdapter();
    for (int i = adapter.getCount() - 1; i >= 0; i--) {
      View view = adapter.getView(i, null, list);
      if (view instanceof LoadMoreView) return (LoadMoreView) view;
    }
    throw new AssertionError("no load-more row");
  }

  /** How many requests the server got whose line contains pathPart. */
  protected static int requestCount(String pathPart) {
    int n = 0;
    for (String request : server.requests()) {
      if (request.contains(pathPart)) n++;
    }
    return n;
  }

  /** A device with an accelerometer (for {@link #shake}) whose MediaPlayer plays any sound as a 0.3 s clip. */
  protected static void shakeablePhone() {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
  }

  /** 0.4 s of strong accelerometer samples, as a shaken phone gives. */
  protected static void shake(Activity activity) {
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    for (int i = 0; i <= 20; i++) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
          .setValues(new float[] {15, 10, 5}).setTimestamp(i * 20000000L).build());
    }
  }

  /** A microphone hearing a sine of hz (0: silence), 48 kHz 16-bit, about ten times faster than real time. */
  protected static ShadowAudioRecord.AudioRecordSource tone(final double hz) {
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

  /** Runs the main looper for ms of its clock (in steps of at most 100 ms, 10 ms apart), while the recorder reads. */
  protected static void advance(long ms) {
    for (long t = 0; t < ms; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
      sleep(10);
    }
  }

  /** Advances the looper's clock 10 ms at a time until the condition holds, for 6 s of it at most. */
  protected static void advanceUntil(BooleanSupplier condition) {
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
      advance(10);
    }
  }
}
