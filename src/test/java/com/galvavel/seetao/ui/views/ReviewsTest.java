package com.galvavel.seetao.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.ReviewListPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Reviews of a program: the comment bar posts (after its text check) and shares to the chosen
 * networks, and a row's actions: like and unlike, report with a reason, delete one's own review.
 */
public class ReviewsTest extends AppTestBase {

  /** Signs in the user with this phone number, as the sign-in page does. */
  static void signIn(android.app.Activity activity, String phone) {
    final boolean[] sent = new boolean[1];
    AccountManager.getInstance().checkSignInStatus(phone, new Loader.Listener<Loader.Status>() {
      @Override public void onResult(Loader.Status status) {
        sent[0] = true;
      }

      @Override public void onError(int errId) {
      }
    });
    waitUntil(() -> sent[0]);
    final User[] user = new User[1];
    AccountManager.getInstance().signIn(activity, phone, server.smsCode(phone), new AccountManager.OnUserLoginListener() {
      @Override public void onUserLogin(User u) {
        user[0] = u;
      }
    });
    waitUntil(() -> user[0] != null);
  }

  /** Signs in the reviewer with this phone, then opens the reviews of program p2. */
  private ContainerActivity openReviewsAs(String phone) {
    final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    signIn(main, phone);

    ReviewListPageFragment.start(main, "p2", 1);
    Intent next = shadowOf(main).getNextStartedActivity();
    ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
    waitUntil(() -> row(page, "Bo should open a real restaurant") != null);
    return page;
  }

  private static ListView list(ContainerActivity page) {
    return (ListView) page.findViewById(R.id.list_view);
  }

  /** The laid-out row that shows this review text, or null. */
  private static ReviewListItemView row(ContainerActivity page, String content) {
    ListView list = list(page);
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (child instanceof ReviewListItemView
          && ((TextView) child.findViewById(R.id.content)).getText().toString().contains(content)) {
        return (ReviewListItemView) child;
      }
    }
    return null;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void postingChecksTheTextThenSharesAndListsTheReview() {
    final ContainerActivity page = openReviewsAs("13800000001");
    EditText box = (EditText) page.findViewById(R.id.edit_text);
    box.requestFocus();
    assertEquals(View.VISIBLE, page.findViewById(R.id.comment_share_pane).getVisibility());
    // Moments is on by default while Weibo is not authorised; Weibo is authorised on its first tap.
    assertTrue(page.findViewById(R.id.sync_circle).isSelected());
    page.findViewById(R.id.sync_weibo).performClick();
    idle();
    assertTrue(page.findViewById(R.id.sync_weibo).isSelected());

    box.setText("[]");
    page.findViewById(R.id.send).performClick();
    assertEquals(page.getString(R.string.add_review_invalid_tip), ShadowToast.getTextOfLatestToast());
    assertNull(server.lastRequest("action=add"));

    box.setText("Great #NoodleNight# episode");
    page.findViewById(R.id.send).performClick();
    waitUntil(() -> {
      ListView list = list(page);
      for (int i = 0; i < list.getChildCount(); i++) {
        if (list.getChildAt(i) instanceof ReviewListItemView) {
          return text(list.getChildAt(i), R.id.content).equals("Great #NoodleNight# episode");
        }
      }
      return false;
    });
    assertTrue(server.lastRequest("comment.php").contains("action=add"));
    assertEquals("", box.getText().toString());
    String shares = "";
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
      shares += item.msg + "\n";
    }
    assertTrue(shares, shares.contains("share to sina: Great #NoodleNight# episode"));
    assertTrue(shares, shares.contains("share to weixin_circle: Great #NoodleNight# episode"));
  }

  @Test
  public void likeThenUnlikeReturnsTheCount() {
    ContainerActivity page = openReviewsAs("13800000001");
    final ReviewListItemView row = row(page, "tried the beef noodles at home");
    final TextView up = (TextView) row.findViewById(R.id.up);
    assertEquals("4", up.getText().toString());

    up.performClick();
    assertEquals("5", up.getText().toString());
    assertTrue(up.isSelected());
    assertFalse("no second vote while one is pending", up.isEnabled());
    waitUntil(() -> up.isEnabled());
    String sent = server.lastRequest("comment_option.php");
    assertTrue(sent, sent.contains("id=r2_1") && sent.contains("type=1") && sent.contains("action=1"));

    up.performClick();
    waitUntil(() -> up.isEnabled());
    assertEquals("4", up.getText().toString());
    assertFalse(up.isSelected());
    assertTrue(server.lastRequest("comment_option.php").contains("action=2"));
  }

  @Test
  public void reportSendsTheChosenReason() {
    ContainerActivity page = openReviewsAs("13800000001");
    ReviewListItemView row = row(page, "Bo should open a real restaurant");
    assertTrue(row.findViewById(R.id.content).performLongClick());
    idle();
    Dialog menu = ShadowDialog.getLatestDialog();
    ListView reasons = (ListView) menu.findViewById(R.id.alert_list_view);
    assertEquals(6, reasons.getAdapter().getCount());
    // The fourth reason, violence, is report status 5.
    reasons.getAdapter().getView(3, null, reasons).performClick();
    waitUntil(() -> server.lastRequest("comment_complaint.php") != null
        && page.getString(R.string.review_complaint_success).equals(ShadowToast.getTextOfLatestToast()));
    String sent = server.lastRequest("comment_complaint.php");
    assertTrue(sent, sent.contains("id=r2_2") && sent.contains("type=5"));
  }

  @Test
  public void deletingOwnReviewRemovesItsRow() {
    // Jun (u2) wrote "#NoodleNight# tried the beef noodles at home".
    final ContainerActivity page = openReviewsAs("13800000002");
    ReviewListItemView row = row(page, "tried the beef noodles at home");
    assertTrue(row.performLongClick());
    idle();
    Dialog confirm = ShadowDialog.getLatestDialog();
    TextView delete = find(confirm.getWindow().getDecorView(), page.getString(R.string.delete));
    delete.performClick();
    waitUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return row(page, "tried the beef noodles at home") == null;
    });
    assertTrue(server.lastRequest("comment.php").contains("action=del"));
    assertTrue(server.lastRequest("comment.php").contains("id=r2_1"));
    assertNotNull(row(page, "Bo should open a real restaurant"));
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
}
