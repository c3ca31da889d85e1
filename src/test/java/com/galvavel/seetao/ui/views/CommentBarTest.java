/*
 * One test signs in, opens the review list of program "p2", focuses the comment box to show the
 * share pane and turns on Weibo. It then sends a review and checks two things: the review shows as
 * the first row, and the messages logged under the UMSocialService tag name both networks.
 * firstReview looks only at laid-out children, so it returns null until review rows are on screen.
 */
package com.galvavel.seetao.ui.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.ReviewListPageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The comment bar's share targets: Weibo needs an authorisation on its first tap, and a posted
 * review is shared to every chosen network (Weibo, plus Moments which is on by default).
 */
public class CommentBarTest extends AppTestBase {

  /** Content of the first review row shown, or null. */
  private static String firstReview(ContainerActivity page) {
    ListView list = (ListView) page.findViewById(R.id.list_view);
    // Only attached children are scanned; rows that are not review rows, such as headers, are
    // skipped.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i) instanceof ReviewListItemView) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString();
      }
    }
    return null;
  }

  @Test
  public void weiboIsAuthorisedOnItsFirstTapAndGetsThePostedReview() {
    MainActivity main = startMain();
    signIn(main, U1_PHONE);
    ReviewListPageFragment.start(main, "p2", 1);
    final ContainerActivity page = startedPage(main);
    waitUntil(() -> firstReview(page) != null);

    EditText box = (EditText) page.findViewById(R.id.edit_text);
    // Focusing the box is what brings up the share pane checked next.
    box.requestFocus();
    assertTrue(page.findViewById(R.id.comment_share_pane).isShown());
    View weibo = page.findViewById(R.id.sync_weibo);
    assertFalse(weibo.isSelected());
    // Starting state: Weibo off, Moments already on.
    assertTrue(page.findViewById(R.id.sync_circle).isSelected());
    weibo.performClick();
    // Lets the work started by the tap finish before the selected state is read.
    idle();
    assertTrue(weibo.isSelected());

    box.setText("Great #NoodleNight# episode");
    page.findViewById(R.id.send).performClick();
    // The new text becoming the first row shows the review was posted and the list refreshed.
    waitUntil(() -> "Great #NoodleNight# episode".equals(firstReview(page)));
    String shares = "";
    // All log messages under the tag are joined into one string, so a failed assertion prints
    // every share that was logged.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
      shares += item.msg + "\n";
    }
    assertTrue(shares, shares.contains("share to sina: Great #NoodleNight# episode"));
    assertTrue(shares, shares.contains("share to weixin_circle: Great #NoodleNight# episode"));
  }
}
