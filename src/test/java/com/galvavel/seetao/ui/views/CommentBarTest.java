package com.galvavel.seetao.ui.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowLog;

/**
 * The comment bar's share targets: Weibo needs an authorisation on its first tap, and a posted
 * review is shared to every chosen network (Weibo, plus Moments which is on by default).
 */
public class CommentBarTest extends AppTestBase {

  /** Signs in the user with this phone number, as the sign-in page does. */
  static void signIn(Activity activity, String phone) {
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

  /** Content of the first review row shown, or null. */
  private static String firstReview(ContainerActivity page) {
    ListView list = (ListView) page.findViewById(R.id.list_view);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i) instanceof ReviewListItemView) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString();
      }
    }
    return null;
  }

  @Test
  public void weiboIsAuthorisedOnItsFirstTapAndGetsThePostedReview() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    signIn(main, "13800000001");
    ReviewListPageFragment.start(main, "p2", 1);
    Intent next = shadowOf(main).getNextStartedActivity();
    final ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
    waitUntil(() -> firstReview(page) != null);

    EditText box = (EditText) page.findViewById(R.id.edit_text);
    box.requestFocus();
    assertTrue(page.findViewById(R.id.comment_share_pane).isShown());
    View weibo = page.findViewById(R.id.sync_weibo);
    assertFalse(weibo.isSelected());
    assertTrue(page.findViewById(R.id.sync_circle).isSelected());
    weibo.performClick();
    idle();
    assertTrue(weibo.isSelected());

    box.setText("Great #NoodleNight# episode");
    page.findViewById(R.id.send).performClick();
    waitUntil(() -> "Great #NoodleNight# episode".equals(firstReview(page)));
    String shares = "";
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
      shares += item.msg + "\n";
    }
    assertTrue(shares, shares.contains("share to sina: Great #NoodleNight# episode"));
    assertTrue(shares, shares.contains("share to weixin_circle: Great #NoodleNight# episode"));
  }
}
