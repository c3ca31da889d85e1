/*
 * Runs four user-facing flows end to end in Robolectric: signing in through the qq_sign_in button
 * until AccountManager has a user, sharing from the first program row on the Discover page,
 * sending feedback text, and a stored developer reply turning into a notification when
 * MainActivity starts. Each flow is judged by what the user would see afterwards, a toast, text on
 * screen or a notification, plus the request the server got where there is one.
 */
package com.galvavel.seetao.socialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.ui.DiscoverPageFragment;
import com.galvavel.seetao.ui.FeedbackPageFragment;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.me.SignInPageFragment;
import com.galvavel.seetao.ui.views.ProgramListItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run through Socialize and the umeng stand-ins: QQ sign-in, a share, feedback. */
public class SocialJobsTest extends AppTestBase {

  @Test
  public void qqSignInEndsSignedInByTheServer() {
    FragmentActivity page = openPage(new SignInPageFragment());
    page.findViewById(R.id.qq_sign_in).performClick();

    // Sign-in finishes asynchronously, so the request and toast are read only once a user exists.
    waitUntil(() -> AccountManager.getInstance().getUser() != null);
    assertTrue(server.lastRequest("login.php").contains("source=qq"));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sign_in_success),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareFromAProgramRowReportsSuccess() {
    FragmentActivity page = openPage(new DiscoverPageFragment());
    View[] row = new View[1];
    // The one-element array carries the found row out of the lambda, which can only capture
    // effectively final locals; the list fills asynchronously, so the search repeats until a row
    // exists.
    waitUntil(() -> (row[0] = first(page.getWindow().getDecorView(), ProgramListItemView.class)) != null);
    row[0].findViewById(R.id.share).performClick();

    shareToFirstTarget();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_success),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sentFeedbackShowsInTheConversation() {
    FragmentActivity page = openPage(new FeedbackPageFragment());
    ((EditText) page.findViewById(R.id.edit_text)).setText("Which channel shows it?");
    page.findViewById(R.id.send).performClick();

    // Both must hold together: the sent text shows somewhere in the page's views and the input has
    // been emptied.
    waitUntil(() -> find(page.getWindow().getDecorView(), "Which channel shows it?") != null
        && ((EditText) page.findViewById(R.id.edit_text)).length() == 0);
  }

  @Test
  public void aDeveloperReplyIsNotifiedAtStartAndItsTapOpensTheConversation() {
    // A reply as the feedback stand-in keeps it once it has arrived (stubs/java/com/umeng/fb/model/Conversation).
    Application app = RuntimeEnvironment.getApplication();
    // commit writes synchronously, so the reply is already stored when MainActivity is created.
    app.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE).edit().putString("replies",
        "[{\"type\":\"dev_reply\",\"content\":\"Channel One, at eight\",\"created_at\":1}]").commit();
    Robolectric.buildActivity(MainActivity.class).setup();

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is looked up by id 0; its title counts the single stored reply.
    Notification notification = shadowOf(manager).getNotification(0);
    assertEquals("1 new replies to your feedback", shadowOf(notification).getContentTitle());
    assertEquals("Channel One, at eight", shadowOf(notification).getContentText());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(FeedbackPageFragment.class.getName(), tap.getStringExtra("KeyFragmentClassName"));
  }
}
