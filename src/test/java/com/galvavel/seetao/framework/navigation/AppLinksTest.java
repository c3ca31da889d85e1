/*
 * Checks that Navigation turns an app link into a started activity hosting the right page fragment
 * with the right arguments, and that MainActivity does the same for a VIEW intent at launch and
 * for one delivered while it runs. Each LINKS row goes through both handleUri and
 * handleUriWithTitle, and assertOpened takes the single start each call made off Robolectric's
 * queue of started activities. Every start is consumed as soon as it happens, so the queue is
 * empty at the end, which the foreign-host check relies on.
 */
package com.galvavel.seetao.framework.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.PlayItemPageFragment;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.TopicReviewListPageFragment;
import com.galvavel.seetao.ui.VotePageFragment;
import com.galvavel.seetao.ui.web.WebPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** App links (http://app.example/...) open their pages, from code and from a VIEW intent to MainActivity. */
public class AppLinksTest extends AppTestBase {

  /** Path, page opened, then pairs of argument key and value the page gets. */
  private static final String[][] LINKS = {
      {"/program?id=p1", ProgramPageFragment.class.getName(), "KeyProgramId", "p1"},
      {"/still?id=s1_2", StillPageFragment.class.getName(), "KeyStillIdList", "[s1_2]"},
      {"/playItem?id=i1_3", PlayItemPageFragment.class.getName(), "KeyItemId", "i1_3"},
      {"/vote?id=v1", VotePageFragment.class.getName(), "KeyVoteId", "v1"},
      {"/topic?topic=spring", TopicReviewListPageFragment.class.getName(), "KeyTopic", "spring"},
      {"/program_comment_list?id=p1&input=hello", ProgramPageFragment.class.getName(),
          "KeyProgramId", "p1", "KeyPrefilledText", "hello"},
      {"/web?url=http%3A%2F%2Fshop.example%2Fa&isFullScreen=true", WebPageFragment.class.getName(),
          "KeyUrl", "http://shop.example/a", "KeyFullScreen", "true"},
      {"/no_such_page", WebPageFragment.class.getName(), "KeyUrl", "http://app.example"},
  };

  /**
   * Takes the next started activity, so each call consumes one start; if the link started nothing,
   * next is null and reading its extra throws. Arguments are compared as text from index 2 in
   * steps of 2, so one comparison covers values like "[s1_2]" or "true" whatever type the page
   * stores them as; the path is the message, so a failure names its link.
   */
  private static void assertOpened(MainActivity from, String[] link) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(link[0], link[1], next.getStringExtra("KeyFragmentClassName"));
    Bundle args = next.getBundleExtra("KeyFragmentArgs");
    for (int i = 2; i < link.length; i += 2) {
      assertEquals(link[0], link[i + 1], String.valueOf(args.get(link[i])));
    }
  }

  @Test
  public void eachPathOpensItsPageAndAnUnknownOneTheBasePage() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    // Drops what MainActivity started during setup, so the first check sees the link's start and
    // not one of those.
    shadowOf(main).clearNextStartedActivities();
    for (String[] link : LINKS) {
      // Each opening is checked right away, so the plain and the titled start of a row are never
      // mixed up.
      assertTrue(Navigation.handleUri(main, "http://app.example" + link[0]));
      assertOpened(main, link);
      assertTrue(Navigation.handleUriWithTitle(main, "http://app.example" + link[0], "Title"));
      assertOpened(main, link);
    }
    // The loop ends on the unknown path, so this is the toast shown for it.
    assertEquals(main.getString(R.string.not_support_version), ShadowToast.getTextOfLatestToast());

    Navigation.handleUriWithTitle(main, "http://app.example/web?url=http%3A%2F%2Fshop.example%2Fa", "Sale");
    assertEquals("Sale", shadowOf(main).getNextStartedActivity().getBundleExtra("KeyFragmentArgs").getString("KeyTitle"));
    // Links of other hosts are not the app's.
    assertFalse(Navigation.handleUri(main, "http://other.example/program?id=p1"));
    // Holds only because every earlier start was consumed; the foreign link must start nothing at
    // all.
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void viewIntentToMainActivityOpensItsLink() {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example" + LINKS[3][0]));
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();
    // Runs the main looper 200 ms ahead, so work posted while the launch intent is handled has run
    // before the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertOpened(controller.get(), LINKS[3]);

    // A link while MainActivity runs (singleTask) arrives as a new intent.
    controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example" + LINKS[4][0]))).resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    // The topic link must open from the new intent just as the vote link did from the launch one.
    assertOpened(controller.get(), LINKS[4]);
  }
}
