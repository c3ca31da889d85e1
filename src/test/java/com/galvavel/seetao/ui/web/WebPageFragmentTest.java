/*
 * Tests open the in-app web page in one of two ways. From the activity list it must load the row's
 * page; through openTrustedPage the client's page-start and page-finish callbacks are fired by
 * hand so the bridge script gets injected. send passes a JSON message to the registered
 * NativeJavascriptBridge interface, idles, and parses the app's reply from the last evaluated
 * JavaScript with lastReply. lastReply sees only the latest evaluation, so a message that draws no
 * reply yields an earlier reply or null. send must follow openTrustedPage on the same page.
 */
package com.galvavel.seetao.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.ui.ActivityPageFragment;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.web.bridge.WebViewJavascriptBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The in-app web page: opened from an activity row it loads the row's URL; on a trusted page the JS
 * bridge answers what a page sends through NativeJavascriptBridge.handleMessage (Robolectric's WebView
 * runs no script, so the test plays the page: it calls the interface and reads the reply the app
 * evaluates).
 */
public class WebPageFragmentTest extends AppTestBase {

  /** A page on a host the bridge trusts (https, *.bridgehost.example). */
  private static final String TRUSTED_PAGE = "https://quiz.bridgehost.example/live";

  @Test
  public void activityRowLoadsItsPage() {
    FragmentActivity list = openPage(new ActivityPageFragment());
    View[] row = new View[1];
    // A one-element array lets the lambda store the found row; the whole window is searched again
    // on each check until the row appears.
    waitUntil(() -> (row[0] = rowWithText(list.getWindow().getDecorView(), "Spring sale: 20% off Lin's coats")) != null);
    row[0].performClick();

    WebView webView = (WebView) startedPage(list).findViewById(R.id.web_view);
    // The row's page is loaded from the app's base URL plus its relative path.
    assertEquals(server.appUrl() + "page/spring-sale.html", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void userGetAnswersTheSignedInUser() throws Exception {
    FragmentActivity page = openTrustedPage();
    signIn(page, "13800138000");
    User user = AccountManager.getInstance().getUser();

    // The callbackId sent comes back as responseId, which pairs the reply with the request.
    JSONObject reply = send(page, "{\"handlerName\":\"User.Get\",\"data\":\"\",\"callbackId\":\"cb_1\"}");
    assertEquals("cb_1", reply.getString("responseId"));
    assertEquals(user.uid, reply.getJSONObject("responseData").getString("uid"));
    assertEquals(user.nickname, reply.getJSONObject("responseData").getString("nickname"));
  }

  @Test
  public void navigationOpenOpensTheAppLinksPage() throws Exception {
    FragmentActivity page = openTrustedPage();
    // This message has no callbackId; the outcome is checked through the started activity, where
    // the app link's id=p1 becomes the program id.
    send(page, "{\"handlerName\":\"Navigation.Open\",\"data\":\"http://app.example/program?id=p1\"}");

    Intent intent = shadowOf(page).getNextStartedActivity();
    assertEquals(ProgramPageFragment.class.getName(), pageClass(intent));
    assertEquals("p1", intent.getBundleExtra("KeyFragmentArgs").getString("KeyProgramId"));
  }

  @Test
  public void aLogWithoutDataIsQuietAndAMessageWithoutHandlerGetsTheDefaultReply() throws Exception {
    FragmentActivity page = openTrustedPage();
    // Its reply is not read; a later assertion only needs that it caused no failure.
    send(page, "{\"handlerName\":\"Console.Log\"}");
    // With no handlerName the default reply is returned, carrying errCode 1.
    JSONObject reply = send(page, "{\"data\":\"x\",\"callbackId\":\"cb_3\"}");
    assertEquals("cb_3", reply.getString("responseId"));
    assertEquals(1, reply.getJSONObject("responseData").getInt("errCode"));
  }

  @Test
  public void socialShareSharesAndReportsTheOutcome() throws Exception {
    FragmentActivity page = openTrustedPage();
    send(page, "{\"handlerName\":\"Social.Share\",\"callbackId\":\"cb_2\",\"data\":{\"title\":\"Weekly quiz\","
        + "\"content\":\"Play along\",\"image\":\"\",\"url\":\"" + TRUSTED_PAGE + "\"}}");

    // The share reply comes only after a target is chosen, so it is read with lastReply instead of
    // send.
    shareToFirstTarget();
    JSONObject reply = lastReply(page);
    assertEquals("cb_2", reply.getString("responseId"));
    assertEquals("success", reply.getJSONObject("responseData").getString("status"));
  }

  /** The trusted page opened by its static opener; when it has loaded, the bridge script goes in. */
  private static FragmentActivity openTrustedPage() {
    // A bare FragmentActivity serves only as the screen the web page is started from.
    FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    WebPageFragment.openUrl(from, TRUSTED_PAGE);
    FragmentActivity page = startedPage(from);
    WebView webView = (WebView) page.findViewById(R.id.web_view);
    assertEquals(TRUSTED_PAGE, shadowOf(webView).getLastLoadedUrl());
    // Robolectric's WebView loads nothing, so the client's callbacks are called by hand, start
    // before finish, to trigger the script injection.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, TRUSTED_PAGE, null);
    shadowOf(webView).getWebViewClient().onPageFinished(webView, TRUSTED_PAGE);
    // window.atob( in the last evaluated script shows the bridge script was injected.
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.atob("));
    return page;
  }

  /** What the page's script does: NativeJavascriptBridge.handleMessage(JSON); then the app's reply. */
  private static JSONObject send(FragmentActivity page, String message) throws Exception {
    WebView webView = (WebView) page.findViewById(R.id.web_view);
    ((WebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("NativeJavascriptBridge")).handleMessage(message);
    // Runs queued main-thread work so the reply has been evaluated before it is read.
    idle();
    return lastReply(page);
  }

  /** The message of the last WebViewJavascriptBridge._handleMessageFromAndroid('...') the app evaluated. */
  private static JSONObject lastReply(FragmentActivity page) throws Exception {
    String js = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastEvaluatedJavascript();
    String prefix = "WebViewJavascriptBridge._handleMessageFromAndroid('";
    // Returns null when the last evaluation is not a reply, for example when the injected script
    // is still the latest.
    if (!js.startsWith(prefix)) {
      return null;
    }
    // Strips the prefix and the closing "');". For a call ending in ('{\"responseId\":\"cb_1\"}');
    // it leaves {\"responseId\":\"cb_1\"}, which the unescaping below turns into
    // {"responseId":"cb_1"}.
    String quoted = js.substring(prefix.length(), js.length() - "');".length());
    // Quotes are unescaped before backslashes, so a doubled backslash becomes a single one only
    // once the quotes are done.
    return new JSONObject(quoted.replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\"));
  }

  /** The list row that shows text. */
  private static View rowWithText(View view, String text) {
    // Only an exact match of the whole text counts.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      // Climbs until the parent is a list, so the returned view is the list's direct child, the
      // row.
      while (view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
        view = (View) view.getParent();
      }
      // Matching text outside any list gives null, and the search moves on to the next sibling.
      return view.getParent() instanceof AbsListView ? view : null;
    }
    if (view instanceof ViewGroup) {
      // Children are searched depth-first in order, and the first match wins.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
