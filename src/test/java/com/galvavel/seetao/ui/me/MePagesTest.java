/*
 * Exercises the Me tab against the test server: signing in with the SMS code the server hands out,
 * how requests are encoded, the user centre's collected stills, nickname, gender and avatar edits,
 * sign-out, and a session the server has forgotten. The main field holds the activity from the
 * last openMe, and openSignIn, openProfile and signIn click on it, so openMe must run first in
 * each test. row and tabRows get row views from a list's adapter rather than reading the list's
 * attached children.
 */
package com.galvavel.seetao.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.network.HttpClient;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.base.list.StickyListHeadersListView;
import com.galvavel.seetao.ui.views.EmptyView;
import com.galvavel.seetao.ui.views.GridRow;
import com.galvavel.seetao.ui.widgets.SlidingSegment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Me tab: sign-in by SMS code, the user centre, profile edits, sign-out and an expired session. */
public class MePagesTest extends AppTestBase {

  /**
   * Set only by openMe; the helpers that click on the page read it.
   */
  private MainActivity main;

  private MainActivity openMe() {
    main = startMain(R.id.tab_me);
    return main;
  }

  private static View row(ListView list, int position) {
    ListAdapter adapter = list.getAdapter();
    // Asks the adapter for a row with no view to reuse, so the result reflects the adapter's
    // current data.
    return adapter.getView(position, null, list);
  }

  private ContainerActivity openSignIn() {
    main.findViewById(R.id.sign_in).performClick();
    return startedPage(main);
  }

  private void signIn() {
    openMe();
    ContainerActivity signIn = openSignIn();
    signInOnPage(signIn, U1_PHONE);
    // Sign-in is done once the page finishes and the centre shows "Mei" for U1_PHONE; the null
    // check comes first because the name view exists only in the signed-in layout.
    waitUntil(() -> signIn.isFinishing());
    waitUntil(() -> main.findViewById(R.id.user_name) != null && "Mei".equals(text(main, R.id.user_name)));
  }

  @Test
  public void signingInWithTheSmsCodeShowsTheUserCentre() {
    signIn();
    // The code was requested for the same phone that then signed in.
    assertTrue(server.lastRequest("send_sms.php").contains("phone=" + U1_PHONE));
    // After sign-in the centre fetches its collected list.
    waitUntil(() -> server.lastRequest("collect_list.php") != null);
    assertNull(main.findViewById(R.id.sign_in));
    assertEquals("u1", AccountManager.getInstance().getUser().uid);
  }

  @Test
  public void withoutAnOnlineHostTheSignInGoesOverHttps() {
    // With the host property cleared, init builds URLs that start with https; the finally block
    // puts back the test server's address for later tests.
    System.clearProperty("umeng.online.host");
    try {
      HttpClient.init(RuntimeEnvironment.getApplication());
      assertTrue(HttpClient.getInstance().getUrlBuilder().getVerifySmsUrl(U1_PHONE, "1234").startsWith("https://"));
    } finally {
      System.setProperty("umeng.online.host", server.appUrl());
    }
  }

  @Test
  public void withoutPhoneStatePermissionSignInOpensWithAnEmptyPhoneField() {
    Context app = RuntimeEnvironment.getApplication();
    // The phone-state permission is withdrawn before the Me tab opens, so the sign-in page has no
    // number to fill in.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
    openMe();
    assertEquals("", text(openSignIn(), R.id.phone_number_edit));
  }

  @Test
  public void anInternationalNumberIsAskedForAsTyped() {
    openMe();
    ContainerActivity signIn = openSignIn();
    ((EditText) signIn.findViewById(R.id.phone_number_edit)).setText("+4412345678");
    signIn.findViewById(R.id.code_send).performClick();
    waitUntil(() -> server.lastRequest("send_sms.php") != null);
    // Encoded, so the server does not read the plus as a space.
    assertTrue(server.lastRequest("send_sms.php").contains("phone=%2B4412345678"));
  }

  @Test
  public void aWrongCodeShowsItsMessage() {
    openMe();
    final ContainerActivity signIn = openSignIn();
    requestSmsCode(signIn, U1_PHONE);
    String code = server.smsCode(U1_PHONE);
    // Changes only the first digit, between 1 and 2, so the wrong code keeps its length: 1234
    // becomes 2234 and 5678 becomes 1678.
    String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    ((EditText) signIn.findViewById(R.id.msg_code_edit)).setText(wrong);
    signIn.findViewById(R.id.sign_in).performClick();
    waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
    // A wrong code leaves the page open, its button back to "Sign in", and nobody signed in.
    assertFalse(signIn.isFinishing());
    assertEquals("Sign in", text(signIn, R.id.sign_in));
    assertEquals(null, AccountManager.getInstance().getUser());
  }

  @Test
  public void aCollectedStillAppearsInTheStillsTab() {
    signIn();
    ((SlidingSegment) main.findViewById(R.id.sliding_segment)).getChildAt(1).performClick();
    idle();
    assertEquals("No saved stills yet", tabRows(main));

    // openStill starts still s1_2 in its own page from main.
    StillPageFragment.openStill(main, "s1_2");
    final ContainerActivity still = startedPage(main);
    // Waits for the count to show text, a sign that the still has loaded, before collecting it.
    waitUntil(() -> ((TextView) still.findViewById(R.id.collect_count)).getText().length() > 0);
    still.findViewById(R.id.collect_count).performClick();
    waitUntil(() -> server.lastRequest("collect.php") != null);
    // the user centre reloads on the change and lists the still in its grid
    waitUntil(() -> "1 cell".equals(tabRows(main)));
  }

  /** What the selected tab of the user centre holds: its empty text or the number of grid cells. */
  private static String tabRows(Activity main) {
    StickyListHeadersListView sticky = first(main.getWindow().getDecorView(), StickyListHeadersListView.class);
    ListAdapter adapter = (ListAdapter) sticky.getAdapter();
    int cells = 0;
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each row is built with the wrapped list as its parent; an empty view returns its text at
      // once, so the result is either that text or the count of visible grid cells.
      View row = adapter.getView(i, null, sticky.getWrappedList());
      if (row instanceof EmptyView) return ((EmptyView) row).getText().toString();
      if (row instanceof GridRow) {
        GridRow grid = (GridRow) row;
        for (int c = 0; c < grid.getChildCount(); c++) {
          if (grid.getChildAt(c).getVisibility() == View.VISIBLE) cells++;
        }
      }
    }
    // Worked: one visible cell gives "1 cell", two give "2 cells" and none gives "0 cells".
    return cells + (cells == 1 ? " cell" : " cells");
  }

  private ContainerActivity openProfile() {
    main.findViewById(R.id.head_pic).performClick();
    return startedPage(main);
  }

  @Test
  public void nicknameAndGenderEditsShow() {
    signIn();
    final ContainerActivity profile = openProfile();
    final ListView rows = (ListView) profile.findViewById(R.id.list_view);

    // Row 1 of the profile list is the nickname, row 2 the gender and row 0 the avatar.
    row(rows, 1).performClick();
    final ContainerActivity nick = startedPage(profile);
    EditText edit = (EditText) nick.findViewById(R.id.nick_name_edit).findViewById(R.id.edit_text);
    assertEquals("Mei", edit.getText().toString());
    // The check button starts disabled while the field still holds the current nickname.
    assertFalse(nick.findViewById(R.id.check_btn).isEnabled());
    edit.setText("Mei Lin");
    nick.findViewById(R.id.check_btn).performClick();
    waitUntil(() -> nick.isFinishing());
    // Rebuilding row 1 from the adapter shows the saved nickname, and the centre's name follows
    // it.
    assertNotNull(find(row(rows, 1), "Mei Lin"));
    assertEquals("Mei Lin", text(main, R.id.user_name));

    row(rows, 2).performClick();
    final ContainerActivity gender = startedPage(profile);
    // The button of the current gender is disabled; choosing male swaps which button is enabled.
    assertFalse(gender.findViewById(R.id.female).isEnabled());
    gender.findViewById(R.id.male).performClick();
    waitUntil(() -> !gender.findViewById(R.id.male).isEnabled() && gender.findViewById(R.id.female).isEnabled());
    assertNotNull(find(row(rows, 2), "Male"));
    assertTrue(server.lastRequest("update_user_info.php") != null);
  }

  @Test
  public void anAvatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
    signIn();
    final ContainerActivity profile = openProfile();
    ListView rows = (ListView) profile.findViewById(R.id.list_view);
    row(rows, 0).performClick();
    clickDialogButton("Choose from gallery");

    // The gallery pick is started for a result, so the test answers it by hand with a file URI.
    Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
    picture.getParentFile().mkdirs();
    // Writes a 2048-byte file at the picked path so the returned URI points at an existing file.
    writeBytes(picture, 2048);
    shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    idle();

    // the system crop gets the picked picture and writes its square copy where it was asked to
    Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
    // The crop request carries the picked file as its data and an output URI under EXTRA_OUTPUT;
    // the test writes 1500 bytes there in place of the crop.
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    assertEquals(Uri.fromFile(picture), crop.getData());
    Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    writeBytes(new File(output.getPath()), 1500);
    shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

    // The upload is done when the user's image address contains "/img/upload/".
    waitUntil(() -> AccountManager.getInstance().getUser().image.contains("/img/upload/"));
    final String url = AccountManager.getInstance().getUser().image;
    waitUntil(() -> shown(url));
    // The cropped file at the output path is gone after the upload.
    assertFalse(new File(output.getPath()).exists());
  }

  /** The picture at this address was loaded for display (UIL keys its memory cache by address and size). */
  private static boolean shown(String url) {
    for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
      if (key.startsWith(url)) return true;
    }
    return false;
  }

  private static void writeBytes(File file, int size) throws Exception {
    FileOutputStream out = new FileOutputStream(file);
    byte[] b = new byte[size];
    // Byte i is i cast to byte, so the values wrap every 256: a 2048-byte file repeats the same
    // 256 values eight times.
    for (int i = 0; i < size; i++) b[i] = (byte) i;
    out.write(b);
    out.close();
  }

  @Test
  public void signingOutReturnsToTheAnonymousPage() {
    signIn();
    main.findViewById(R.id.settings).performClick();
    ContainerActivity settings = startedPage(main);
    settings.findViewById(R.id.btn_sign_out).performClick();
    // The wait ends when the sign-in button is back and the avatar is gone, which is the anonymous
    // layout.
    waitUntil(() -> main.findViewById(R.id.sign_in) != null && main.findViewById(R.id.head_pic) == null);
    assertTrue(main.findViewById(R.id.empty_select_view) instanceof EmptyView);
    assertEquals(null, AccountManager.getInstance().getUser());
  }

  @Test
  public void anExpiredSessionSignsOutWithItsMessage() {
    signIn();
    server.reset(); // the server forgets the session; the app still holds it
    // Reopening the Me tab makes the centre ask the server with the session it no longer knows,
    // and the reply signs the user out.
    openMe();
    // The toast is compared with the app's own string resource rather than a literal.
    waitUntil(() -> main.getString(R.string.error_token_expired).equals(ShadowToast.getTextOfLatestToast()));
    waitUntil(() -> main.findViewById(R.id.sign_in) != null);
    assertEquals(null, AccountManager.getInstance().getUser());
  }
}
