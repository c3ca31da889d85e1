/*
 * Builds a bare FragmentActivity, asks the account manager to ensure someone is signed in,
 * confirms the dialog and leaves the sign-in page that starts. This runs twice, once with the Back
 * key and once with the page's back view. The listener records each user it is told about, so a
 * list holding exactly one null means one callback and no signed-in user.
 */
package com.galvavel.seetao.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Leaving the sign-in page that ensureSignedIn opened, by the Back key or its back button, tells the listener nobody signed in. */
public class SignInCancelTest extends AppTestBase {

  @Test
  public void backKeyOrBackButtonReportsACancelledSignIn() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    for (int way = 0; way < 2; way++) {
      // A new list each round keeps the two ways apart.
      final List<User> told = new ArrayList<User>();
      AccountManager.getInstance().ensureSignedIn(host, told::add);
      clickDialogButton("OK");
      ContainerActivity signIn = startedPage(host);

      if (way == 0) {
        signIn.onBackPressed();
      } else {
        signIn.findViewById(R.id.back).performClick();
      }
      idle();
      assertTrue(signIn.isFinishing());
      assertEquals(Collections.singletonList((User) null), told);
    }
  }
}
