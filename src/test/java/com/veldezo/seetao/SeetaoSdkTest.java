package com.veldezo.seetao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.MainActivity;
import com.veldezo.seetao.ui.SeetaoShakeActivity;
import com.veldezo.seetao.ui.SeetaoWebActivity;
import com.veldezo.seetao.util.ResourceUtil;
import com.veldezo.seetao.web.bridge.WebViewJavascriptBridge;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's jobs: its login at app start, and the shake screen of MainActivity's scan button (a shake
 * with a tone opens the shake page of the tone's id, silence opens it with id 0 after 8 s, History opens
 * the history page), and a web page's share. The microphone is Robolectric's AudioRecord fed with PCM;
 * the audio engine stand-in (stubs/native) reads a steady tone held for a second as the id of its frequency.
 */
public class SeetaoSdkTest extends AppTestBase {

  @Test
  public void loginAtStartStoresTheServersConfig() throws Exception {
    waitUntil(() -> "SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", "")));
    // The server's reply, stored: the pages of its own https address.
    JSONObject config = new JSONObject(ResourceUtil.getPref("ClientConfig", ""));
    assertEquals(server.sdkUrl() + "interact/index", config.getString("shake_url"));
    assertEquals(server.sdkUrl() + "interact/history", config.getString("history_url"));
  }

  @Test
  public void shakeWithAToneOpensTheShakePageOfItsId() {
    ShadowAudioRecord.setSource(tone(1000));
    SeetaoShakeActivity shake = openShakeScreen();
    shake(shake);

    advanceUntil(() -> shadowOf(shake).peekNextStartedActivity() != null);
    Intent next = shadowOf(shake).getNextStartedActivity();
    String url = next.getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/index?watermark_id=1000&"));
    SeetaoWebActivity web = Robolectric.buildActivity(SeetaoWebActivity.class, next).setup().get();
    WebView page = (WebView) web.findViewById(ResourceUtil.getResourceId(web, "id", "seetao_result_type_webview"));
    assertEquals(url, shadowOf(page).getLastLoadedUrl());
  }

  @Test
  public void silenceOpensTheShakePageWithIdZeroAfterEightSeconds() {
    ShadowAudioRecord.setSource(tone(0));
    SeetaoShakeActivity shake = openShakeScreen();
    shake(shake);

    advance(7000);
    assertEquals(null, shadowOf(shake).peekNextStartedActivity());
    advance(1500);
    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/index?watermark_id=0&"));
  }

  @Test
  public void leavingTheShakeScreenStopsItsScanUntilItComesBack() {
    ShadowAudioRecord.setSource(tone(0));
    SeetaoShakeActivity shake = openShakeScreen();
    shake(shake);

    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    instrumentation.callActivityOnPause(shake);
    advance(9000);
    assertEquals(null, shadowOf(shake).peekNextStartedActivity());
    instrumentation.callActivityOnResume(shake);
    advance(8500);
    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/index?watermark_id=0&"));
  }

  @Test
  public void historyOpensTheHistoryPage() {
    SeetaoShakeActivity shake = openShakeScreen();
    shake.findViewById(ResourceUtil.getResourceId(shake, "id", "seetao_main_activity_type_history")).performClick();

    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/history?"));
  }

  @Test
  public void historyWithoutAStoredConfigLogsInAndThenOpensTheHistoryPageOnce() {
    SeetaoShakeActivity shake = openShakeScreen();
    // As after a start without network: no client config stored.
    shake.getSharedPreferences("SeetaoSDK", Context.MODE_APPEND).edit().remove("ClientConfig").commit();
    shake.findViewById(ResourceUtil.getResourceId(shake, "id", "seetao_main_activity_type_history")).performClick();

    waitUntil(() -> shadowOf(shake).peekNextStartedActivity() != null);
    String url = shadowOf(shake).getNextStartedActivity().getStringExtra("url");
    assertTrue(url, url.startsWith(server.sdkUrl() + "interact/history?"));
    assertEquals(null, shadowOf(shake).getNextStartedActivity());
  }

  @Test
  public void aPageSharedFromTheWebScreenOpensTheAppsShareBoardOnce() {
    waitUntil(() -> "SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", "")));
    String url = server.sdkUrl() + "interact/index?watermark_id=1000";
    SeetaoWebActivity web = Robolectric.buildActivity(SeetaoWebActivity.class, new Intent().putExtra("url", url)).setup().get();
    WebView page = (WebView) web.findViewById(ResourceUtil.getResourceId(web, "id", "seetao_result_type_webview"));
    shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    // What the page's script does when Share is tapped: hands its document.shareContent to the bridge.
    ((WebViewJavascriptBridge) shadowOf(page).getJavascriptInterface("NativeJavascriptBridge"))
        .share("{\"title\":\"Scene 1000\",\"content\":\"Seen on TV\",\"url\":\"" + url + "\",\"imageUrl\":\"\"}");
    idle();

    assertEquals(1, ShadowDialog.getShownDialogs().size());
    shareToFirstTarget();
    assertEquals(web.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
  }

  /** MainActivity's scan button, once the SDK has logged in. */
  private SeetaoShakeActivity openShakeScreen() {
    waitUntil(() -> "SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", "")));
    shakeablePhone();
    MainActivity main = startMain();
    main.findViewById(R.id.scan_button).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(SeetaoShakeActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(SeetaoShakeActivity.class, intent).setup().get();
  }
}
