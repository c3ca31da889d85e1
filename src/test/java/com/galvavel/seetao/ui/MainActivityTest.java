/*
 * Checks MainActivity's launch path and tab switching in Robolectric: the splash screen's one-time
 * guide and timed hand-off, which tab page is shown and which tab button is selected, the one-time
 * intro overlay, the double back press to quit, and tab changes sent as an intent or a broadcast.
 * shownTabPage counts a tab as shown only when its fragment, found by the tag "tab_" plus its
 * index, exists, is not hidden and has a view. Some tests launch twice, because state kept from
 * the first launch changes what the second shows.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

  private static MainActivity startMain(Intent intent) {
    // Builds MainActivity from the given intent, such as the one the splash screen started, and
    // runs pending main-looper work before handing it back.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    idle();
    return controller.get();
  }

  /** The root page of tab index in MainActivity, or null when that tab is not on screen. */
  private static Fragment shownTabPage(MainActivity main, int index) {
    Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab_" + index);
    // A tab fragment that does not exist, is hidden or has no view yet all count as not on screen.
    if (tab == null || tab.isHidden() || tab.getView() == null) {
      return null;
    }
    return tabPage(main, index);
  }

  private static boolean selected(MainActivity main, int id) {
    return main.findViewById(id).isSelected();
  }

  private static void skipIntro(MainActivity main) {
    ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
    // The intro is taken to be the decor view's last child; a single ACTION_DOWN on it dismisses
    // it, as firstTimeIntroIsShownOnce confirms by the child count.
    View intro = decor.getChildAt(decor.getChildCount() - 1);
    intro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
  }

  @Test
  public void splashShowsGuideOnceThenOpensMainWithHomeSelected() {
    // First launch: the guide is shown, no timer runs; tapping its last page opens MainActivity.
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Three seconds of main-looper time pass, and nothing may be started in them.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNull(shadowOf(splash).getNextStartedActivity());
    ViewPager pager = (ViewPager) splash.findViewById(R.id.view_pager);
    assertEquals(View.VISIBLE, pager.getVisibility());
    // Jumps without animation to page index 2, then clicks whichever pager children have a click
    // listener, since a ViewPager keeps only some pages as children and their order need not
    // follow page order.
    pager.setCurrentItem(2, false);
    idle();
    for (int i = 0; i < pager.getChildCount(); i++) {
      if (pager.getChildAt(i).hasOnClickListeners()) {
        pager.getChildAt(i).performClick();
      }
    }
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // Starting MainActivity also finishes the splash.
    assertTrue(splash.isFinishing());

    // Next launch: no guide, MainActivity opens after the splash delay.
    splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertEquals(View.GONE, splash.findViewById(R.id.view_pager).getVisibility());
    // On the second launch, 2300 ms of looper time lets the splash delay run out.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
    next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

    MainActivity main = startMain(next);
    assertTrue(selected(main, R.id.tab_home));
    assertTrue(shownTabPage(main, MainActivity.tabHome) instanceof HomePageFragment);
  }

  @Test
  public void tappingATabShowsItsPage() {
    MainActivity main = startMain(R.id.tab_discover);
    assertTrue(shownTabPage(main, MainActivity.tabDiscover) instanceof DiscoverPageFragment);
    assertNull(shownTabPage(main, MainActivity.tabHome));
    assertTrue(selected(main, R.id.tab_discover));
    assertFalse(selected(main, R.id.tab_home));

    main.findViewById(R.id.tab_me).performClick();
    idle();
    assertNotNull(shownTabPage(main, MainActivity.tabMe));
    assertNull(shownTabPage(main, MainActivity.tabDiscover));
  }

  @Test
  public void firstTimeIntroIsShownOnce() {
    MainActivity main = startMain();
    ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
    // withIntro counts the decor's children while the intro covers the screen; skipping removes
    // exactly one, and a second launch starts with one fewer, so the intro appears only once.
    int withIntro = decor.getChildCount();
    View intro = decor.getChildAt(withIntro - 1);
    assertNotNull(find(intro, main.getString(R.string.first_time_intro)));
    skipIntro(main);
    assertEquals(withIntro - 1, decor.getChildCount());

    MainActivity again = startMain();
    assertEquals(withIntro - 1, ((ViewGroup) again.getWindow().getDecorView()).getChildCount());
  }

  @Test
  public void secondBackWithinDelayQuits() {
    MainActivity main = startMain();
    main.onBackPressed();
    assertEquals(main.getString(R.string.click_to_quit), ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());

    // After 2.5 s the first press has expired: back only warns again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
    main.onBackPressed();
    // The first press after the window expired only warns again; the second, within the new
    // window, finishes the activity.
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void changeTabIntentAndBroadcastSelectTheTab() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    MainActivity main = controller.get();

    // As ScanNoResultFragment does: an activity intent, delivered to the running MainActivity.
    Intent intent = new Intent(MainActivity.changeTabAction);
    intent.putExtra(MainActivity.tabIndexKey, MainActivity.tabDiscover);
    // Pausing, delivering with newIntent and resuming is how the running activity receives the
    // intent here.
    controller.pause().newIntent(intent).resume();
    idle();
    assertTrue(shownTabPage(main, MainActivity.tabDiscover) instanceof DiscoverPageFragment);
    assertTrue(selected(main, R.id.tab_discover));

    // As ScanPageFragment does: a broadcast sent from the page above, seen when MainActivity resumes.
    controller.pause().stop();
    Intent broadcast = new Intent(MainActivity.changeTabAction);
    broadcast.putExtra(MainActivity.tabIndexKey, MainActivity.tabActivity);
    // Sent while MainActivity is stopped; the tab must change only once it restarts and resumes.
    main.sendBroadcast(broadcast);
    idle();
    controller.restart().resume();
    idle();
    assertTrue(shownTabPage(main, MainActivity.tabActivity) instanceof ActivityPageFragment);
    assertTrue(selected(main, R.id.tab_activity));

    // An index past the last tab, sent either way, keeps the tab.
    Intent noSuchTab = new Intent(MainActivity.changeTabAction);
    // tabCount as the index must leave the Events tab selected, whether it arrives as a broadcast
    // or as a new intent.
    noSuchTab.putExtra(MainActivity.tabIndexKey, MainActivity.tabCount);
    main.sendBroadcast(noSuchTab);
    idle();
    controller.pause().newIntent(noSuchTab).resume();
    idle();
    assertTrue(selected(main, R.id.tab_activity));
  }
}
