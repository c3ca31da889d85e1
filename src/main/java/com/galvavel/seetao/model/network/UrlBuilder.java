/*
 * Produces the request URLs for the app's API. Every public getter gathers its query parameters,
 * usually adding screen-dependent image size parameters, and calls buildUrl. buildUrl joins the
 * base address, API_PATH and the page name, then appends the shared parameters: platform, device
 * id, app version, user id and token, and channel. init must run first. It fills the static device
 * id, channel and version that buildUrl reads, chooses baseUrl, computes the image sizes and
 * subscribes to the event bus so those sizes are recomputed when the network type changes.
 */
package com.galvavel.seetao.model.network;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.galvavel.seetao.Settings;
import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.utils.AppUtils;
import com.galvavel.seetao.utils.NetworkMonitor;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class UrlBuilder {

  /**
   * Default page length; getCommentListUrl requests this many comments for its first page.
   */
  public static final int PAGE_SIZE = 20;

  /**
   * Default base address. init may replace it with a remotely configured host or, in the test
   * environment, with DEBUG_HOST.
   */
  private static final String API_HOST = "https://api.app.example";

  private static final String HOST_KEY = "host";

  private static final String DEBUG_HOST = "http://172.16.3.11:8080";

  /**
   * Inserted by buildUrl between the base address and every page name.
   */
  private static final String API_PATH = "api2.0/";

  /**
   * Width parameters w, sw and ssw added to most requests. The map is replaced each time
   * initImageParams runs.
   */
  private static HashMap<String, String> imageParams = null;

  /**
   * Holds the same w as imageParams but puts the smallest width under sw. Used by the preview and
   * passed program lists and by vote detail.
   */
  private static HashMap<String, String> thumbParams = null;

  private static final String REDIRECT_URL_FORMAT = "http://api.app.example/api/redirect.php?url=%s";

  public static String redirectUrl(String url) {
    // Uri.encode escapes the whole target, including ':' and '/', so it travels as a single query
    // value of the redirect page. This static helper does not use baseUrl.
    return String.format(REDIRECT_URL_FORMAT, Uri.encode(url));
  }

  /**
   * Static, like appVersion and channel, so the values written by the latest init are seen by
   * every instance and by the static buildUrl.
   */
  private static String deviceId = null;
  private Context context;
  private static String appVersion = null;
  private static String channel = null;
  private String baseUrl = API_HOST;

  public void init(Context context) {
    // Keeps the application context. It later supplies the push token and is reused when network
    // changes recompute the image sizes.
    this.context = context.getApplicationContext();
    deviceId = AppUtils.getUniqueId(context);
    initImageParams(context, NetworkMonitor.getInstance().getNetworkStatus());

    // Registering is what makes onNetworkStatusChanged receive network status events.
    EventBus.getBus().register(this);

    // Order matters. A remote host beginning with "http" replaces API_HOST, and the test
    // environment check runs after it, so DEBUG_HOST wins whenever both apply.
    String host = MobclickAgent.getConfigParams(context, "host");
    if (host != null && host.startsWith("http")) {
      baseUrl = host;
    }

    boolean debug = Settings.getInstance(context).isTestEnvironment();
    if (debug) {
      baseUrl = DEBUG_HOST;
    }

    channel = AppUtils.getChannel(context);
    appVersion = AppUtils.getVersionName(context);
  }

  public static String getDeviceId() {
    return deviceId;
  }

  private static void initImageParams(Context context, int networkStatus) {
    imageParams = new HashMap<String, String>();
    thumbParams = new HashMap<String, String>();
    // Sizes are tiered by screen width in pixels: above 1000, above 640 and the rest, so exactly
    // 1000 falls in the middle tier and exactly 640 in the lowest. Wi-Fi gets larger sizes than
    // other connections. Example: a 1080-pixel screen on Wi-Fi gives w=1080, sw=540, ssw=320,
    // while the same screen off Wi-Fi gives w=720, sw=360, ssw=240.
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    boolean isWifiConnected = networkStatus == NetworkMonitor.WIFI;
    String w, sw, ssw;
    if (isWifiConnected) {
      if (dm.widthPixels > 1000) {
        w = "1080";
        sw = "540";
        ssw = "320";
      } else if (dm.widthPixels > 640) {
        w = "720";
        sw = "360";
        ssw = "240";
      } else {
        w = "480";
        sw = "240";
        ssw = "160";
      }
      imageParams.put("w", w);
      imageParams.put("sw", sw);
      imageParams.put("ssw", ssw);
      // thumbParams stores the ssw value under the sw key, so on a 1080-pixel Wi-Fi screen it
      // holds w=1080 and sw=320.
      thumbParams.put("w", w);
      thumbParams.put("sw", ssw);

    } else {
      if (dm.widthPixels > 1000) {
        w = "720";
        sw = "360";
        ssw = "240";
      } else if (dm.widthPixels > 640) {
        w = "540";
        sw = "240";
        ssw = "160";
      } else {
        w = "360";
        sw = "240";
        ssw = "160";
      }
      imageParams.put("w", w);
      imageParams.put("sw", sw);
      imageParams.put("ssw", ssw);
      thumbParams.put("w", w);
      thumbParams.put("sw", ssw);
    }
  }

  public final String getMainProgramListUrl(String fromId, int count) {
    StringBuilder urlBuilder = buildUrl(baseUrl, "main.php", imageParams);
    // fromId and count are appended after the shared parameters without encoding, unlike values
    // passed in the map. fromId "0" and count 20 give "&fromId=0&count=20".
    urlBuilder.append("&fromId=").append(fromId).append("&count=").append(count);
    return urlBuilder.toString();
  }

  public final String getProgramDetailUrl(String programId, String fromId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", programId);
    params.put("fromId", fromId);
    params.put("count", Integer.toString(count));
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "program_detail.php", params);
    return urlBuilder.toString();
  }

  public final String getPreviewProgramListUrl(String fromId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("fromId", fromId);
    params.put("count", Integer.toString(count));
    // The two program list requests use thumbParams rather than imageParams.
    params.putAll(thumbParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "preview_program_list.php", params);
    return urlBuilder.toString();
  }

  public final String getPassedProgramListUrl(String fromId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("fromId", fromId);
    params.put("count", Integer.toString(count));
    params.putAll(thumbParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "passed_program_list.php", params);
    return urlBuilder.toString();
  }

  public final String getItemDetailUrl(String programId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", programId);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "item_detail.php", params);
    return urlBuilder.toString();
  }

  public final String getItemListUrl(String programId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("program_id", programId);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "item_list.php", params);
    return urlBuilder.toString();
  }

  public final String getSearchUrl(String query, int pageNum, int count, String sortType) {
    StringBuilder urlBuilder = buildUrl(baseUrl, "search.php", imageParams);
    // Free-text values are escaped with Uri.encode because they are appended directly. pageNumber
    // and count are integers and need no escaping.
    urlBuilder.append("&query=").append(Uri.encode(query));
    urlBuilder.append("&pageNumber=").append(pageNum);
    urlBuilder.append("&count=").append(count);
    urlBuilder.append("&type=").append(Uri.encode(sortType));
    return urlBuilder.toString();
  }

  public final String getHotWordsUrl() {
    StringBuilder urlBuilder = buildUrl(baseUrl, "hot_words.php", imageParams);
    return urlBuilder.toString();
  }

  public final String getAutoCompleteUrl(String str) {
    StringBuilder urlBuilder = buildUrl(baseUrl, "auto_complete.php", imageParams);
    urlBuilder.append("&str=").append(Uri.encode(str));
    return urlBuilder.toString();
  }

  public final String getStillDetailUrl(String stillId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", stillId);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "still_detail.php", params);
    return urlBuilder.toString();
  }

  public final String getStillListUrl(String programId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("program_id", programId);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "still_list.php", params);
    return urlBuilder.toString();
  }

  public final String getScanResultUrl(long soundId) {
    String soundIdStr = Long.toString(soundId);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("soundId", soundIdStr);
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "scan.php", params);
    return urlBuilder.toString();
  }

  public final String getScanPreviewUrl() {
    StringBuilder urlBuilder = buildUrl(baseUrl, "scan_preview.php", imageParams);
    return urlBuilder.toString();
  }

  public final String getCollectListUrl(int eachSize) {
    HashMap<String, String> params = new HashMap<String, String>();
    // One request covers three types, with the count repeated for each. eachSize 5 gives count
    // "5|5|5", and buildUrl escapes each '|' as %7C.
    params.put("type", "1|2|3");
    final String countStr = Integer.toString(eachSize);
    params.put("count", countStr + '|' + countStr + '|' + countStr);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "collect_list.php", params);
    return urlBuilder.toString();
  }

  public final String getCollectListFromUrl(int type, String lastId, int count) {
    String typeStr = Integer.toString(type);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("type", typeStr);
    params.put("fromId", lastId);
    params.put("count", Integer.toString(count));
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "collect_list.php", params);
    return urlBuilder.toString();
  }

  public final String addCollectUrl(int entityType, String entityId) {
    String type = typeToString(entityType);
    HashMap<String, String> params = new HashMap<String, String>();
    // The same page handles adding and removing; ask_status "add" or "del" selects the action.
    params.put("ask_status", "add");
    params.put("type", type);
    params.put("id", entityId);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "collect.php", params);
    return urlBuilder.toString();
  }

  public final String deleteCollectUrl(int entityType, String entityId) {
    String type = typeToString(entityType);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("ask_status", "del");
    params.put("id", entityId);
    params.put("type", type);
    params.putAll(imageParams);
    StringBuilder urlBuilder = buildUrl(baseUrl, "collect.php", params);
    return urlBuilder.toString();
  }

  private final String typeToString(int type) {
    return Integer.toString(type);
  }

  public final String getLoginUrl(int sourceType, String uid, String token, String expiresAt) {
    String source = "weibo";
    // Unknown account types fall through to "weibo", the same as the Sina type.
    switch (sourceType) {
      case AccountManager.ACCOUNT_TYPE_QQ:
        source = "qq";
        break;
      case AccountManager.ACCOUNT_TYPE_WEIXIN:
        source = "weixin";
        break;
      case AccountManager.ACCOUNT_TYPE_SINA:
      default:
        source = "weibo";
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("source", source);
    params.put("id", uid);
    params.put("token", token);
    // The parameter is named expires_in but carries the expiresAt value unchanged.
    params.put("expires_in", expiresAt);
    params.put("pushDeviceToken", AppUtils.getPushToken(context));
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "login.php", params);
    return urlBuilder.toString();
  }

  public final String getSignOutUrl() {
    // Null params yields only the shared parameters. The push token is then appended without
    // encoding.
    StringBuilder urlBuilder = buildUrl(baseUrl, "sign_out.php", null);
    urlBuilder.append("&pushDeviceToken=").append(AppUtils.getPushToken(context));
    return urlBuilder.toString();
  }

  public final String getUpdateUserInfoUrl() {
    StringBuilder urlBuilder = buildUrl(baseUrl, "update_user_info.php", null);
    return urlBuilder.toString();
  }

  public final String getSendSmsUrl(String mobile) {
    StringBuilder urlBuilder = buildUrl(baseUrl, "send_sms.php", null);
    // mobile must be non-null because trim is called on it. Surrounding spaces are removed before
    // escaping.
    urlBuilder.append("&phone=").append(Uri.encode(mobile.trim()));
    return urlBuilder.toString();
  }

  public final String getVerifySmsUrl(String mobile, String code) {
    StringBuilder urlBuilder = buildUrl(baseUrl, "verify_sms.php", null);
    urlBuilder.append("&phone=").append(Uri.encode(mobile.trim())).append("&verify=").append(Uri.encode(code.trim()));
    return urlBuilder.toString();
  }

  public final String pushTokenUrl() {
    StringBuilder urlBuilder = buildUrl(baseUrl, "push_reset.php", null);
    urlBuilder.append("&pushDeviceToken=").append(AppUtils.getPushToken(context));
    return urlBuilder.toString();
  }

  public final String getScanStatusUrl() {
    StringBuilder urlBuilder = buildUrl(baseUrl, "scan_push.php", null);
    return urlBuilder.toString();
  }

  public final String getPostCommentUrl(String id, int type) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", id);
    params.put("type", Integer.toString(type));
    params.put("action", "add");
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "comment.php", params);
    return urlBuilder.toString();
  }

  public final String getPostTopicCommentUrl(String topic) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("type", Integer.toString(Entity.TYPE_TOPIC));
    params.put("action", "add");
    params.put("topic", topic);
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "comment.php", params);
    return urlBuilder.toString();
  }

  public final String getDeleteCommentUrl(String reviewId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", reviewId);
    params.put("action", "del");
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "comment.php", params);
    return urlBuilder.toString();
  }

  public final String getCommentListUrl(String entityId, int entityType) {
    // The first page starts from id "0" and asks for PAGE_SIZE (20) comments.
    return getCommentListFromUrl(entityId, entityType, "0", PAGE_SIZE);
  }

  public final String getCommentListFromUrl(String entityId, int entityType, String lastId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", entityId);
    params.put("type", Integer.toString(entityType));
    params.put("fromId", lastId);
    params.put("count", Integer.toString(count));
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "comment_list.php", params);
    return urlBuilder.toString();
  }

  public final String getTopicCommentListUrl(String topic, String lastId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("type", Integer.toString(Entity.TYPE_TOPIC));
    params.put("topic", topic);
    params.put("fromId", lastId);
    params.put("count", Integer.toString(count));
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "topic_comment_list.php", params);
    return urlBuilder.toString();
  }

  public final String getProgramCommentListUrl(String programId, String lastProgramId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("type", Integer.toString(Entity.TYPE_PROGRAM));
    params.put("id", programId);
    params.put("fromId", lastProgramId);
    params.put("count", Integer.toString(count));
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "program_comment_list.php", params);
    return urlBuilder.toString();
  }

  public final String getReportCommentUrl(String commentId, int commentType) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", commentId);
    params.put("type", Integer.toString(commentType));
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "comment_complaint.php", params);
    return urlBuilder.toString();
  }

  public final String getCommentOptionUrl(String commentId, boolean positive, boolean add) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", commentId);
    // Both flags map to "1" for true and "2" for false. No image parameters are sent with this
    // request.
    params.put("type", positive ? "1" : "2");
    params.put("action", add ? "1" : "2");

    StringBuilder urlBuilder = buildUrl(baseUrl, "comment_option.php", params);
    return urlBuilder.toString();
  }

  public final String getVoteDetailUrl(String voteId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", voteId);
    // Vote detail uses thumbParams rather than imageParams.
    params.putAll(thumbParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "vote_detail.php", params);
    return urlBuilder.toString();
  }

  public final String getVoteOptionAddUrl(String voteId, ArrayList<String> options) {
    StringBuilder builder = new StringBuilder();
    // options must hold at least one entry, since get(0) is read unconditionally. Entries are
    // joined with '|', so ["3", "7"] becomes "3|7" and is sent escaped as 3%7C7.
    int size = options.size();
    builder.append(options.get(0));
    for (int i = 1; i < size; i++) {
      builder.append('|');
      builder.append(options.get(i));
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", voteId);
    params.put("vote", builder.toString());
    StringBuilder urlBuilder = buildUrl(baseUrl, "vote_option_add.php", params);
    return urlBuilder.toString();
  }

  public final String getActivityListUrl(String lastId, int count) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("fromId", lastId);
    params.put("count", Integer.toString(count));
    params.putAll(imageParams);

    StringBuilder urlBuilder = buildUrl(baseUrl, "activity_list.php", params);
    return urlBuilder.toString();
  }

  // check if voted already
  public final String getVoteQueryUrl(String voteId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", voteId);

    StringBuilder urlBuilder = buildUrl(baseUrl, "vote_query.php", params);
    return urlBuilder.toString();
  }

  /**
   * Static, so it reads the static deviceId, appVersion and channel set by init; before init they
   * are appended as "null". A base without a trailing slash gets one added, and a path such as
   * "/main.php" loses its leading slash, so the result is base +
   * "/api2.0/main.php?pf=android&did=…".
   */
  public static final StringBuilder buildUrl(String baseUrl, String path, HashMap<String, String> params) {
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(baseUrl);
    if (!baseUrl.endsWith("/")) urlBuilder.append("/");
    urlBuilder.append(API_PATH);
    if (path.startsWith("/")) path = path.substring(1);
    urlBuilder.append(path);
    urlBuilder.append("?");
    urlBuilder.append("pf=android");
    urlBuilder.append("&did=").append(deviceId);
    urlBuilder.append("&appversion=").append(appVersion);
    // Signed-out requests send uid=0 and cookie=0 in place of the user's id and token. These
    // shared values are appended without encoding.
    User user = AccountManager.getInstance().getUser();
    if (user != null) {
      urlBuilder.append("&uid=").append(user.uid);
      urlBuilder.append("&cookie=").append(user.token);
    } else {
      urlBuilder.append("&uid=0&cookie=0");
    }
    urlBuilder.append("&channel=").append(channel);

    if (params != null) {
      // HashMap iteration order is unspecified, so parameters can appear in a different order from
      // the one they were put in. A null value is sent as the text "null".
      for (String key : params.keySet()) {
        urlBuilder.append("&").append(key).append("=");
        String value = String.valueOf(params.get(key));
        try {
          // UTF-8 is a charset every Java runtime must support, so the catch is not expected to
          // run. If it did, the raw value would be appended.
          value = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
          // should never happen.
        }
        urlBuilder.append(value);
      }
    }
    return urlBuilder;
  }

  @Subscribe
  public void onNetworkStatusChanged(NetworkMonitor.NetworkStatusChangeEvent event) {
    // NO_NETWORK is skipped, so the last computed sizes stay in place while offline. Recomputation
    // uses the context saved by init.
    if (event.status != NetworkMonitor.NO_NETWORK)
      initImageParams(context, event.status);
  }
}
