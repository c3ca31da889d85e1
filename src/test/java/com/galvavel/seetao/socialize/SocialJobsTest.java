package com.galvavel.seetao.socialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.ui.DiscoverPageFragment;
import com.galvavel.seetao.ui.FeedbackPageFragment;
import com.galvavel.seetao.ui.me.SignInPageFragment;
import com.galvavel.seetao.ui.views.ProgramListItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run through Socialize and the umeng stand-ins: QQ sign-in, a share, feedback. */
public class SocialJobsTest extends AppTestBase {

  @Test
  public void qqSignInEndsSignedInByTheServer() {
    FragmentActivity page = openPage(new SignInPageFragment());
    page.findViewById(R.id.qq_sign_in).performClick();

    waitUntil(() -> AccountManager.getInstance().getUser() != null);
    assertTrue(server.lastRequest("login.php").contains("source=qq"));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sign_in_success),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareFromAProgramRowReportsSuccess() {
    FragmentActivity page = openPage(new DiscoverPageFragment());
    View[] row = new View[1];
    waitUntil(() -> (row[0] = find(page.getWindow().getDecorView(), ProgramListItemView.class, null)) != null);
    row[0].findViewById(R.id.share).performClick();

    AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(board).clickOnItem(0);
    idle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_success),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sentFeedbackShowsInTheConversation() {
    FragmentActivity page = openPage(new FeedbackPageFragment());
    ((EditText) page.findViewById(R.id.edit_text)).setText("Which channel shows it?");
    page.findViewById(R.id.send).performClick();

    waitUntil(() -> find(page.getWindow().getDecorView(), TextView.class, "Which channel shows it?") != null
        && ((EditText) page.findViewById(R.id.edit_text)).length() == 0);
  }

  /** Opens the page as the app does from another page (Navigation starts a ContainerActivity). */
  private static FragmentActivity openPage(PageFragment fragment) {
    FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    Navigation.pushFragment(from, fragment);
    Intent intent = shadowOf(from).getNextStartedActivity();
    FragmentActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    idle();
    return page;
  }

  /** The first view of the type (with the text, for a TextView, when text is given), depth first. */
  private static View find(View view, Class<?> type, String text) {
    if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
