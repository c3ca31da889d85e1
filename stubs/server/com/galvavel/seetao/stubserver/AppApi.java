/*
 * Stand-in (part of the replacement backend, see StubServer): the app's HTTP JSON API, every path that
 * model/network/UrlBuilder builds (<base>/api2.0/<name>.php), plus the images (/img/<name>.png) and the
 * plain web pages (/page/<name>.html) that its data names. Replies are the bare payload (no wrapper) or
 * {"errCode":N,"errDescription":"…"}. The state users change (accounts and sessions, SMS codes, reviews
 * and their likes and reports, votes, collections, uploaded pictures) lives here until reset().
 */
package com.galvavel.seetao.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AppApi {

  static final int ERR_LOGIN_REQUIRED = 30011;
  static final int ERR_BAD_REQUEST = 40001;
  static final int ERR_FORBIDDEN = 40003;
  static final int ERR_NOT_FOUND = 40400;
  static final int ERR_VOTE_ENDED = 60001;
  static final int ERR_VOTE_DUPLICATE = 60002;
  static final int ERR_VOTE_NOT_STARTED = 60003;
  static final int ERR_VOTE_OPTIONS = 60004;
  static final int ERR_PHONE = -11;
  static final int ERR_SMS_CODE = -11003;
  static final int ERR_SMS_TOO_QUICK = 70001;
  static final int ERR_SMS_TRIES = 70012;

  private static final int PAGE = 20;
  private static final long SMS_INTERVAL_MS = 60 * 1000;
  private static final int SMS_MAX_TRIES = 5;
  private static final int REPORTS_TO_HIDE = 3;
  private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");
  private static final String URI = "seetao://app.example/";

  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private final StubServer server;
  private final SecureRandom random = new SecureRandom();
  private AppData data;

  // ---- state a user changes
  private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
  /** session token → uid */
  private final Map<String, String> sessions = new HashMap<String, String>();
  private final Map<String, Sms> sms = new HashMap<String, Sms>();
  private final List<Rev> reviews = new ArrayList<Rev>();
  private final Map<String, VoteState> votes = new HashMap<String, VoteState>();
  /** uid → collected "type_id" keys, newest first */
  private final Map<String, List<String>> collections = new HashMap<String, List<String>>();
  /** "type_id" → change of its collect count */
  private final Map<String, Integer> collectDelta = new HashMap<String, Integer>();
  /** stored uploads: name → bytes */
  private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
  private int sequence;

  static final class Account {
    String uid;
    String phone;
    String thirdParty; // "source:id"
    String nickname;
    int gender;
    String image;
  }

  static final class Sms {
    String code;
    long sentAt;
    int wrongTries;
  }

  static final class Rev {
    String id;
    int targetType;
    String targetId;
    String uid;
    String content;
    long time;
    int seq;
    int good;
    int bad;
    final Set<String> upBy = new HashSet<String>();
    final Set<String> downBy = new HashSet<String>();
    final Map<String, Integer> reports = new HashMap<String, Integer>();
  }

  static final class VoteState {
    final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
    int total;
    /** uid → chosen option ids */
    final Map<String, Set<String>> choices = new HashMap<String, Set<String>>();
  }

  AppApi(StubServer server) {
    this.server = server;
    reset();
  }

  synchronized void reset() {
    try {
      data = new AppData(server.dataDir, System.currentTimeMillis() / 1000);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    accounts.clear();
    sessions.clear();
    sms.clear();
    reviews.clear();
    votes.clear();
    collections.clear();
    collectDelta.clear();
    uploads.clear();
    sequence = 0;
    for (JsonObject u : data.users) {
      Account a = new Account();
      a.uid = s(u, "uid");
      a.phone = s(u, "phone");
      a.nickname = s(u, "nickname");
      a.gender = u.get("gender").getAsInt();
      a.image = s(u, "image");
      accounts.put(a.uid, a);
    }
    for (JsonObject r : data.reviews) {
      Rev v = new Rev();
      v.id = s(r, "id");
      v.targetType = r.get("targetType").getAsInt();
      v.targetId = s(r, "targetId");
      v.uid = s(r, "uid");
      v.content = s(r, "content");
      v.time = data.base - r.get("minutesAgo").getAsLong() * 60;
      v.seq = sequence++;
      v.good = r.get("good").getAsInt();
      v.bad = r.get("bad").getAsInt();
      reviews.add(v);
    }
    for (JsonObject vote : data.votes.values()) {
      VoteState st = new VoteState();
      for (JsonElement o : vote.getAsJsonArray("options")) {
        st.counts.put(s(o.getAsJsonObject(), "id"), o.getAsJsonObject().get("count").getAsInt());
      }
      st.total = vote.get("totalVotes").getAsInt();
      if (vote.has("voters")) {
        for (Map.Entry<String, JsonElement> e : vote.getAsJsonObject("voters").entrySet()) {
          st.choices.put(e.getKey(), new LinkedHashSet<String>(Arrays.asList(e.getValue().getAsString().split("\\|"))));
        }
      }
      votes.put(s(vote, "id"), st);
    }
  }

  synchronized String smsCode(String phone) {
    Sms s = sms.get(phone);
    return s == null ? null : s.code;
  }

  // ---------------------------------------------------------------------------------------------

  synchronized StubServer.Reply handle(StubServer.Request req) {
    String path = req.path;
    if (path.startsWith("/img/")) return image(path.substring(5));
    if (path.startsWith("/page/")) return page(path.substring(6));
    if (!path.startsWith("/api2.0/")) return StubServer.Reply.notFound();
    Object out;
    try {
      out = api(path.substring(8), req);
    } catch (NumberFormatException e) {
      out = error(ERR_BAD_REQUEST, "bad number: " + e.getMessage());
    }
    String json = out instanceof String ? (String) out : GSON.toJson((JsonElement) out);
    return StubServer.Reply.json(json.replace("{base}", server.appUrl()));
  }

  private Object api(String name, StubServer.Request q) {
    Account me = signedIn(q);
    long now = System.currentTimeMillis() / 1000;
    if (name.equals("main.php")) return home(q, me);
    if (name.equals("program_detail.php")) return programDetail(q, me, now);
    if (name.equals("preview_program_list.php")) return programList(q, me, now, true);
    if (name.equals("passed_program_list.php")) return programList(q, me, now, false);
    if (name.equals("item_detail.php")) return itemDetail(q.param("id"), me);
    if (name.equals("item_list.php")) return itemList(q.param("program_id"), me);
    if (name.equals("still_detail.php")) return stillDetail(q.param("id"), me);
    if (name.equals("still_list.php")) return stillList(q.param("program_id"), me);
    if (name.equals("search.php")) return search(q, me);
    if (name.equals("hot_words.php")) return hotWords();
    if (name.equals("auto_complete.php")) return autoComplete(q.param("str"));
    if (name.equals("scan.php")) return scan(q.param("soundId"), me, now);
    if (name.equals("scan_preview.php")) return scanPreview(now);
    if (name.equals("scan_push.php")) return scanStatus(now);
    if (name.equals("collect_list.php")) return collectList(q, me, now);
    if (name.equals("collect.php")) return collect(q, me);
    if (name.equals("login.php")) return thirdPartySignIn(q);
    if (name.equals("sign_out.php")) return signOut(q, me);
    if (name.equals("update_user_info.php")) return updateUser(q, me);
    if (name.equals("send_sms.php")) return sendSms(q.param("phone"));
    if (name.equals("verify_sms.php")) return verifySms(q.param("phone"), q.param("verify"));
    if (name.equals("push_reset.php")) return pushToken(q);
    if (name.equals("comment.php")) return comment(q, me, now);
    if (name.equals("comment_list.php")) return commentList(q, me);
    if (name.equals("topic_comment_list.php")) return topicCommentList(q, me);
    if (name.equals("program_comment_list.php")) return programCommentList(q, me);
    if (name.equals("comment_complaint.php")) return report(q, me);
    if (name.equals("comment_option.php")) return reviewVote(q, me);
    if (name.equals("vote_detail.php")) return voteDetail(q.param("id"), me, now);
    if (name.equals("vote_option_add.php")) return voteAdd(q, me, now);
    if (name.equals("vote_query.php")) return voteQuery(q.param("id"), me);
    if (name.equals("activity_list.php")) return activityList(q, now);
    return error(ERR_NOT_FOUND, "no such api: " + name);
  }

  // ---- helpers ----------------------------------------------------------------------------------

  static String error(int code, String description) {
    JsonObject o = new JsonObject();
    o.addProperty("errCode", code);
    o.addProperty("errDescription", description);
    return GSON.toJson(o);
  }

  static String ok() {
    return "{\"errCode\":0}";
  }

  private static String s(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static long l(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? 0 : e.getAsLong();
  }

  private static String img(String name) {
    return "{base}img/" + name + ".png";
  }

  private static void copy(JsonObject from, JsonObject to, String... keys) {
    for (String k : keys) {
      if (from.has(k)) to.add(k, from.get(k));
    }
  }

  private static int count(StubServer.Request q) {
    String c = q.param("count");
    return c == null || c.isEmpty() ? PAGE : Math.max(0, Math.min(100, Integer.parseInt(c)));
  }

  /** Up to count entries after the one whose id is fromId ("0" or none: from the start). */
  private static <T> List<T> page(List<T> list, List<String> ids, String fromId, int count) {
    int start = 0;
    if (fromId != null && !fromId.isEmpty() && !fromId.equals("0")) {
      int at = ids.indexOf(fromId);
      if (at < 0) return new ArrayList<T>();
      start = at + 1;
    }
    return new ArrayList<T>(list.subList(Math.min(start, list.size()), Math.min(start + count, list.size())));
  }

  private static List<String> ids(List<JsonObject> list) {
    List<String> ids = new ArrayList<String>();
    for (JsonObject o : list) ids.add(s(o, "id"));
    return ids;
  }

  private Account signedIn(StubServer.Request q) {
    String uid = q.param("uid");
    String token = q.param("cookie");
    if (q.parts.containsKey("token")) {
      uid = q.part("uid");
      token = q.part("token");
    }
    if (uid == null || token == null || !uid.equals(sessions.get(token))) return null;
    return accounts.get(uid);
  }

  private static String key(int type, String id) {
    return type + "_" + id;
  }

  private void collectFields(JsonObject out, int type, String id, int baseCount, Account me) {
    Integer delta = collectDelta.get(key(type, id));
    out.addProperty("collectCount", baseCount + (delta == null ? 0 : delta));
    List<String> mine = me == null ? null : collections.get(me.uid);
    out.addProperty("isUserCollected", mine != null && mine.contains(key(type, id)));
  }

  // ---- stills, items, programs --------------------------------------------------------------------

  private JsonObject still(JsonObject st, Account me) {
    JsonObject out = new JsonObject();
    String id = s(st, "id");
    JsonObject program = data.programs.get(s(st, "programId"));
    out.addProperty("id", id);
    copy(st, out, "programId", "episode", "title", "labels", "actors");
    out.addProperty("programTitle", s(program, "title"));
    out.addProperty("thumbnail", img(s(st, "image")));
    out.addProperty("imageUrl", img(s(st, "image")));
    JsonObject tagged = new JsonObject();
    tagged.addProperty("url", img(s(st, "image")));
    tagged.addProperty("width", 640);
    tagged.addProperty("height", 400);
    JsonArray tags = new JsonArray();
    for (JsonElement e : st.getAsJsonArray("tags")) {
      JsonObject t = e.getAsJsonObject();
      JsonObject item = data.items.get(s(t, "item"));
      JsonObject tag = new JsonObject();
      copy(t, tag, "x", "y", "direction");
      tag.addProperty("title", s(item, "title"));
      tag.addProperty("url", URI + "playItem?id=" + s(item, "id"));
      tag.addProperty("type", 2);
      tag.addProperty("itemId", s(item, "id"));
      tags.add(tag);
    }
    tagged.add("tags", tags);
    out.add("taggedImage", tagged);
    out.addProperty("itemCount", tags.size());
    collectFields(out, 3, id, (int) l(st, "collectCount"), me);
    return out;
  }

  private JsonObject item(JsonObject it, Account me) {
    JsonObject out = new JsonObject();
    String id = s(it, "id");
    out.addProperty("id", id);
    copy(it, out, "title", "price", "lowPrice", "highPrice");
    out.addProperty("buyUrl", "{base}page/buy-" + id + ".html");
    out.addProperty("imageUrl", img(s(it, "image")));
    out.addProperty("sourceImageUrl", img(s(it, "image")));
    JsonObject st = stillTagging(id);
    // The item's picture, then the still it is seen in: both in the cover pager and in the content.
    JsonArray covers = new JsonArray();
    JsonArray content = new JsonArray();
    covers.add(new JsonPrimitive(img(s(it, "image"))));
    content.add(contentImage(img(s(it, "image")), 400, 400));
    if (st != null) {
      covers.add(new JsonPrimitive(img(s(st, "image"))));
      content.add(contentImage(img(s(st, "image")), 640, 400));
    }
    out.add("coverImages", covers);
    out.add("content", content);
    if (st != null) out.add("relateStill", still(st, me));
    collectFields(out, 2, id, (int) l(it, "collectCount"), me);
    return out;
  }

  private static JsonObject contentImage(String url, int width, int height) {
    JsonObject image = new JsonObject();
    image.addProperty("imageUrl", url);
    image.addProperty("width", width);
    image.addProperty("height", height);
    return image;
  }

  /** The first still with a tag on the item. */
  private JsonObject stillTagging(String itemId) {
    for (JsonObject st : data.stills.values()) {
      for (JsonElement t : st.getAsJsonArray("tags")) {
        if (itemId.equals(s(t.getAsJsonObject(), "item"))) return st;
      }
    }
    return null;
  }

  private List<JsonObject> stillsOf(String programId) {
    List<JsonObject> list = new ArrayList<JsonObject>();
    for (JsonObject st : data.stills.values()) {
      if (programId.equals(s(st, "programId"))) list.add(st);
    }
    return list;
  }

  private List<JsonObject> itemsOf(String programId) {
    List<JsonObject> list = new ArrayList<JsonObject>();
    for (JsonObject it : data.items.values()) {
      if (programId.equals(s(it, "programId"))) list.add(it);
    }
    return list;
  }

  /** 1 not aired yet, 2 on the air (in a channel's rotation), 3 ended. */
  private int status(JsonObject program) {
    if (data.inRotation(s(program, "id"))) return 2;
    return l(program, "airOffsetHours") > 0 ? 1 : 3;
  }

  private JsonObject program(JsonObject p, Account me, long now) {
    JsonObject out = new JsonObject();
    String id = s(p, "id");
    out.addProperty("id", id);
    copy(p, out, "title", "episode", "updateStatus", "description", "category", "categoryId", "coverImage",
        "thumbUrl", "recommendTitle", "recommendImageUrl", "playUrl");
    out.addProperty("isScanAvailable", p.has("isScanAvailable") && p.get("isScanAvailable").getAsBoolean());
    out.addProperty("enableSpoilerCheck", p.has("enableSpoilerCheck") && p.get("enableSpoilerCheck").getAsBoolean());
    int status = status(p);
    out.addProperty("status", status);
    out.addProperty("isOnline", status != 1);
    JsonArray channels = new JsonArray();
    JsonObject current = null;
    if (status == 2) {
      for (JsonObject c : data.channels.values()) {
        AppData.Slot slot = data.showingOf(c, id, now);
        if (slot == null) continue;
        JsonObject ch = channel(c, slot.start, slot.start <= now, false,
            c.get("isScanAvailable").getAsBoolean() && out.get("isScanAvailable").getAsBoolean());
        channels.add(ch);
        if (current == null || ch.get("isPlaying").getAsBoolean()
            || (!current.get("isPlaying").getAsBoolean() && l(ch, "time") < l(current, "time"))) {
          current = ch;
        }
      }
    } else if (p.has("channel")) {
      current = channel(data.channels.get(s(p, "channel")), data.base + l(p, "airOffsetHours") * 3600, false,
          status == 1, false);
      channels.add(current);
    }
    out.add("channels", channels);
    if (current != null) {
      out.add("currentChannel", current);
      out.add("tvLogo", current.get("logoUrl"));
      out.add("tvName", current.get("name"));
      out.add("time", current.get("time"));
    } else {
      out.addProperty("time", data.base + l(p, "airOffsetHours") * 3600);
    }
    out.addProperty("stillCount", stillsOf(id).size());
    out.addProperty("itemCount", itemsOf(id).size());
    out.addProperty("commentCount", reviewsOn(1, id, me).size());
    collectFields(out, 1, id, (int) l(p, "collectCount"), me);
    return out;
  }

  private static JsonObject channel(JsonObject c, long time, boolean playing, boolean first, boolean scan) {
    JsonObject ch = new JsonObject();
    ch.add("logoUrl", c.get("logoUrl"));
    ch.add("name", c.get("name"));
    ch.addProperty("time", time);
    ch.addProperty("isPlaying", playing);
    ch.addProperty("isFirstPlay", first);
    ch.addProperty("isScanAvailable", scan);
    return ch;
  }

  private Object programDetail(StubServer.Request q, Account me, long now) {
    JsonObject p = data.programs.get(q.param("id"));
    if (p == null) return error(ERR_NOT_FOUND, "no such program");
    String id = s(p, "id");
    JsonObject out = program(p, me, now);
    JsonArray items = new JsonArray();
    for (JsonObject it : itemsOf(id)) items.add(item(it, me));
    out.add("items", items);
    JsonArray stills = new JsonArray();
    JsonArray simple = new JsonArray();
    for (JsonObject st : stillsOf(id)) {
      JsonObject o = still(st, me);
      stills.add(o);
      if (simple.size() < 6) simple.add(o);
    }
    out.add("stills", stills);
    out.add("simpleStills", simple);
    if (stills.size() > 0) out.add("topStill", stills.get(0));
    out.add("topics", topicsOf(id));
    List<Rev> revs = reviewsOn(1, id, me);
    out.add("comments", reviewArray(page(revs, revIds(revs), q.param("fromId"), count(q)), me));
    JsonArray activities = new JsonArray();
    for (JsonObject a : data.activities) {
      if (id.equals(s(a, "programId"))) activities.add(activity(a, now));
    }
    out.add("activities", activities);
    if (p.has("selections")) {
      JsonObject sel = new JsonObject();
      sel.add("updateStatus", p.get("updateStatus"));
      sel.addProperty("isIndexSelection", false);
      JsonArray list = new JsonArray();
      for (JsonElement e : p.getAsJsonArray("selections")) {
        JsonObject other = data.programs.get(s(e.getAsJsonObject(), "programId"));
        JsonObject o = new JsonObject();
        o.add("episodeText", e.getAsJsonObject().get("episodeText"));
        o.add("programId", other.get("id"));
        o.addProperty("isPreview", status(other) == 1);
        o.add("title", other.get("title"));
        o.add("imageUrl", other.get("coverImage"));
        list.add(o);
      }
      sel.add("selections", list);
      out.add("programSelection", sel);
    }
    return out;
  }

  /** Upcoming programs, soonest first; or programs that have aired, latest first. */
  private Object programList(StubServer.Request q, Account me, long now, boolean upcoming) {
    List<JsonObject> list = new ArrayList<JsonObject>();
    for (JsonObject p : data.programs.values()) {
      if ((status(p) == 1) == upcoming) list.add(program(p, me, now));
    }
    Collections.sort(list, new Comparator<JsonObject>() {
      @Override public int compare(JsonObject a, JsonObject b) {
        return Long.compare(l(a, "time"), l(b, "time"));
      }
    });
    if (!upcoming) Collections.reverse(list);
    JsonArray out = new JsonArray();
    for (JsonObject o : page(list, ids(list), q.param("fromId"), count(q))) out.add(o);
    return out;
  }

  private Object itemDetail(String id, Account me) {
    JsonObject it = id == null ? null : data.items.get(id);
    return it == null ? error(ERR_NOT_FOUND, "no such item") : item(it, me);
  }

  private Object itemList(String programId, Account me) {
    if (programId == null || !data.programs.containsKey(programId)) return error(ERR_NOT_FOUND, "no such program");
    JsonArray out = new JsonArray();
    for (JsonObject it : itemsOf(programId)) out.add(item(it, me));
    return out;
  }

  private Object stillDetail(String id, Account me) {
    JsonObject st = id == null ? null : data.stills.get(id);
    return st == null ? error(ERR_NOT_FOUND, "no such still") : still(st, me);
  }

  private Object stillList(String programId, Account me) {
    if (programId == null || !data.programs.containsKey(programId)) return error(ERR_NOT_FOUND, "no such program");
    JsonArray out = new JsonArray();
    for (JsonObject st : stillsOf(programId)) out.add(still(st, me));
    return out;
  }

  // ---- home, activities ----------------------------------------------------------------------------

  private Object home(StubServer.Request q, Account me) {
    JsonObject out = new JsonObject();
    out.addProperty("materialUpdateTime", data.materialUpdateTime);
    JsonArray banner = new JsonArray();
    for (JsonObject b : data.banners) banner.add(b);
    out.add("banner", banner);
    JsonArray rows = new JsonArray();
    for (JsonObject m : page(data.materials, ids(data.materials), q.param("fromId"), count(q))) {
      JsonObject row = new JsonObject();
      copy(m, row, "id", "linkType", "imageUrl", "url");
      if (m.has("still")) {
        JsonObject st = still(data.stills.get(s(m, "still")), me);
        row.add("still", st);
        row.add("imageUrl", st.get("imageUrl"));
        row.addProperty("url", URI + "still?id=" + s(st, "id"));
      }
      rows.add(row);
    }
    out.add("materials", rows);
    return out;
  }

  private static int timeStatus(long now, long start, long end) {
    return now < start ? 1 : now < end ? 2 : 3;
  }

  private JsonObject activity(JsonObject a, long now) {
    JsonObject src = a.has("vote") ? data.votes.get(s(a, "vote")) : a;
    JsonObject out = new JsonObject();
    copy(src, out, "id", "title", "imageUrl", "pv");
    copy(a, out, "tagName", "targetType", "targetUrl");
    if (a.has("vote")) {
      out.addProperty("targetType", 5);
      out.addProperty("targetId", s(src, "id"));
    }
    // The app link that the row opens, in the form of the feed rows' url.
    out.addProperty("url", a.has("vote") ? targetUrl(5, s(src, "id")) : URI + "web?url="
        + encode(s(a, "targetUrl").replace("{base}", server.appUrl())));
    long start = data.base + l(src, "startOffsetHours") * 3600;
    long end = data.base + l(src, "endOffsetHours") * 3600;
    out.addProperty("isFullScreen", false);
    out.addProperty("startTime", start);
    out.addProperty("endTime", end);
    out.addProperty("timeType", true);
    out.addProperty("status", timeStatus(now, start, end));
    out.addProperty("nowTime", now);
    return out;
  }

  private Object activityList(StubServer.Request q, long now) {
    JsonArray out = new JsonArray();
    List<JsonObject> list = new ArrayList<JsonObject>();
    for (JsonObject a : data.activities) list.add(activity(a, now));
    for (JsonObject a : page(list, ids(list), q.param("fromId"), count(q))) out.add(a);
    return out;
  }

  // ---- search ---------------------------------------------------------------------------------------

  private static List<String> words(String query) {
    List<String> words = new ArrayList<String>();
    for (String w : query.split("[\\s\\p{Punct}，。、！？]+")) {
      if (!w.isEmpty() && !words.contains(w)) words.add(w);
    }
    return words;
  }

  /** The entries that hold the most of the words come first; entries holding none are left out. */
  private static List<JsonObject> match(Map<JsonObject, String> texts, List<String> words) {
    final Map<JsonObject, Integer> score = new LinkedHashMap<JsonObject, Integer>();
    for (Map.Entry<JsonObject, String> e : texts.entrySet()) {
      String text = e.getValue().toLowerCase(Locale.ROOT);
      int n = 0;
      for (String w : words) {
        if (text.contains(w.toLowerCase(Locale.ROOT))) n++;
      }
      if (n > 0) score.put(e.getKey(), n);
    }
    List<JsonObject> hits = new ArrayList<JsonObject>(score.keySet());
    Collections.sort(hits, new Comparator<JsonObject>() {
      @Override public int compare(JsonObject a, JsonObject b) {
        return score.get(b) - score.get(a);
      }
    });
    return hits;
  }

  private Object search(StubServer.Request q, Account me) {
    String query = q.param("query") == null ? "" : q.param("query");
    String type = q.param("type") == null ? "3|2" : q.param("type");
    int pageNumber = q.param("pageNumber") == null ? 0 : Integer.parseInt(q.param("pageNumber"));
    int count = count(q);
    List<String> words = words(query);
    JsonObject out = new JsonObject();
    if (Arrays.asList(type.split("\\|")).contains("3")) {
      Map<JsonObject, String> texts = new LinkedHashMap<JsonObject, String>();
      for (JsonObject st : data.stills.values()) {
        texts.put(st, s(st, "title") + " " + st.get("labels") + " " + st.get("actors") + " "
            + s(data.programs.get(s(st, "programId")), "title"));
      }
      JsonArray stills = new JsonArray();
      for (JsonObject st : slice(match(texts, words), pageNumber, count)) stills.add(still(st, me));
      out.add("stills", stills);
    }
    if (Arrays.asList(type.split("\\|")).contains("2")) {
      Map<JsonObject, String> texts = new LinkedHashMap<JsonObject, String>();
      for (JsonObject it : data.items.values()) {
        texts.put(it, s(it, "title") + " " + s(data.programs.get(s(it, "programId")), "title"));
      }
      JsonArray items = new JsonArray();
      for (JsonObject it : slice(match(texts, words), pageNumber, count)) items.add(item(it, me));
      out.add("items", items);
    }
    out.add("participles", GSON.toJsonTree(words));
    return out;
  }

  private static <T> List<T> slice(List<T> list, int pageNumber, int count) {
    int from = Math.min(list.size(), Math.max(0, pageNumber) * count);
    return list.subList(from, Math.min(list.size(), from + count));
  }

  private Object hotWords() {
    JsonObject out = new JsonObject();
    out.add("hotWords", GSON.toJsonTree(data.hotWords));
    return out;
  }

  /**
   * Words of the data that start with (then: contain) the typed text. Only letters and digits: the app
   * re-reads each suggestion as bare JSON, which spaces and punctuation would break.
   */
  private Object autoComplete(String str) {
    JsonArray out = new JsonArray();
    String typed = str == null ? "" : str.trim().toLowerCase(Locale.ROOT);
    if (typed.isEmpty() || !typed.matches("[\\p{L}\\p{N}]+")) return out;
    Set<String> vocabulary = new LinkedHashSet<String>(data.hotWords);
    for (JsonObject st : data.stills.values()) vocabulary.add(s(st, "title") + " " + st.get("labels"));
    for (JsonObject it : data.items.values()) vocabulary.add(s(it, "title"));
    for (JsonObject p : data.programs.values()) vocabulary.add(s(p, "title"));
    for (JsonObject t : data.topics) vocabulary.add(s(t, "title"));
    Map<String, String> starts = new LinkedHashMap<String, String>();
    Map<String, String> contains = new LinkedHashMap<String, String>();
    for (String text : vocabulary) {
      for (String w : text.split("[^\\p{L}\\p{N}]+")) {
        String lower = w.toLowerCase(Locale.ROOT);
        if (lower.isEmpty() || lower.equals("null") || lower.equals(typed)) continue;
        if (lower.startsWith(typed)) {
          if (!starts.containsKey(lower)) starts.put(lower, w);
        } else if (lower.contains(typed) && !contains.containsKey(lower)) {
          contains.put(lower, w);
        }
      }
    }
    List<String> all = new ArrayList<String>(starts.values());
    all.addAll(contains.values());
    for (String w : all.subList(0, Math.min(10, all.size()))) out.add(new JsonPrimitive(w));
    return out;
  }

  // ---- scan ------------------------------------------------------------------------------------------

  private Object scan(String soundId, Account me, long now) {
    JsonObject scene = soundId == null ? null : data.scenes.get(soundId);
    if (scene == null) return error(ERR_NOT_FOUND, "no program found for this sound");
    String programId = s(scene, "programId");
    JsonObject p = data.programs.get(programId);
    JsonObject out = new JsonObject();
    out.addProperty("id", soundId);
    out.addProperty("programId", programId);
    out.add("programTitle", p.get("title"));
    out.add("episode", p.get("episode"));
    out.add("programThumbnail", p.get("thumbUrl"));
    JsonArray scenes = new JsonArray();
    long length = 0;
    for (JsonObject sc : data.scenesByProgram.get(programId)) {
      JsonObject o = new JsonObject();
      copy(sc, o, "id", "start_time", "end_time");
      length = Math.max(length, l(sc, "end_time"));
      JsonArray children = new JsonArray();
      for (JsonElement c : sc.getAsJsonArray("children")) children.add(sceneItem(c.getAsJsonObject(), p, me));
      o.add("children", children);
      scenes.add(o);
    }
    out.add("scenes", scenes);
    AppData.Slot slot = data.lastShowingOf(programId, now);
    long start = slot != null ? slot.start : data.base;
    out.addProperty("programStartTime", start);
    out.addProperty("programEndTime", slot != null ? slot.end : start + length);
    List<Rev> revs = reviewsOn(1, programId, me);
    out.add("commentList", reviewArray(revs.subList(0, Math.min(10, revs.size())), me));
    return out;
  }

  private JsonObject sceneItem(JsonObject c, JsonObject program, Account me) {
    JsonObject o = new JsonObject();
    if (c.has("still")) {
      JsonObject st = still(data.stills.get(s(c, "still")), me);
      o.addProperty("targetType", 3);
      o.add("targetId", st.get("id"));
      o.addProperty("url", URI + "still?id=" + s(st, "id"));
      o.add("targetName", program.get("title"));
      o.add("targetTitle", st.get("title"));
      o.add("targetImageUrl", st.get("imageUrl"));
      o.add("targetImageThumbnail", st.get("thumbnail"));
      o.add("taggedImage", st.get("taggedImage"));
    } else if (c.has("item")) {
      JsonObject it = data.items.get(s(c, "item"));
      o.addProperty("targetType", 2);
      o.add("targetId", it.get("id"));
      o.addProperty("url", URI + "playItem?id=" + s(it, "id"));
      o.addProperty("targetName", "Item");
      o.add("targetTitle", it.get("title"));
      o.addProperty("targetImageUrl", img(s(it, "image")));
      o.addProperty("targetImageThumbnail", img(s(it, "image")));
    } else if (c.has("program")) {
      JsonObject p = data.programs.get(s(c, "program"));
      o.addProperty("targetType", 1);
      o.add("targetId", p.get("id"));
      o.addProperty("url", URI + "program?id=" + s(p, "id"));
      o.add("targetName", p.get("title"));
      o.add("targetTitle", p.get("episode"));
      o.add("targetImageUrl", p.get("coverImage"));
      o.add("targetImageThumbnail", p.get("thumbUrl"));
    } else if (c.has("review")) {
      Rev r = review(s(c, "review"));
      Account author = accounts.get(r.uid);
      o.addProperty("targetType", 10);
      o.addProperty("targetId", r.id);
      o.addProperty("url", URI + "program_comment_list?id=" + s(program, "id"));
      o.addProperty("targetName", author.nickname);
      o.addProperty("targetTitle", r.content);
      o.addProperty("targetImageUrl", author.image);
      o.addProperty("targetImageThumbnail", author.image);
      o.addProperty("isIcon", true);
    } else {
      o.addProperty("targetType", 4);
      o.add("targetId", c.get("web"));
      o.add("targetUrl", c.get("web"));
      o.addProperty("url", URI + "web?url=" + encode(s(c, "web")));
      o.addProperty("targetName", "Web");
      o.add("targetTitle", c.get("title"));
      o.addProperty("targetImageUrl", img(s(c, "image")));
      o.addProperty("targetImageThumbnail", img(s(c, "image")));
    }
    o.addProperty("isFullScreen", false);
    o.addProperty("isSpoilers", c.has("isSpoilers") && c.get("isSpoilers").getAsBoolean());
    if (!o.has("isIcon")) o.addProperty("isIcon", false);
    return o;
  }

  private JsonObject preview(AppData.Slot slot, boolean playing) {
    JsonObject p = data.programs.get(slot.programId);
    JsonObject o = new JsonObject();
    o.addProperty("isPlaying", playing);
    o.add("tvLogo", slot.channel.get("logoUrl"));
    o.add("tvName", slot.channel.get("name"));
    o.add("programTitle", p.get("title"));
    o.addProperty("time", slot.start);
    o.addProperty("url", URI + "program?id=" + slot.programId);
    return o;
  }

  /** What each channel shows now, and what comes next: each channel's next showing and premieres of the next day. */
  private Object scanPreview(long now) {
    JsonArray playing = new JsonArray();
    List<JsonObject> next = new ArrayList<JsonObject>();
    for (JsonObject c : data.channels.values()) {
      AppData.Slot slot = data.slotAt(c, now);
      playing.add(preview(slot, true));
      next.add(preview(data.slotAt(c, slot.end), false));
    }
    for (JsonObject p : data.programs.values()) {
      long time = data.base + l(p, "airOffsetHours") * 3600;
      if (status(p) == 1 && p.has("channel") && time > now && time < now + 24 * 3600) {
        next.add(preview(new AppData.Slot(data.channels.get(s(p, "channel")), s(p, "id"), time, time), false));
      }
    }
    Collections.sort(next, new Comparator<JsonObject>() {
      @Override public int compare(JsonObject a, JsonObject b) {
        return Long.compare(l(a, "time"), l(b, "time"));
      }
    });
    JsonObject out = new JsonObject();
    out.add("playingPrograms", playing);
    out.add("previewPrograms", GSON.toJsonTree(next));
    return out;
  }

  /** Scanning is available while a channel that takes scans shows a program that has scenes. */
  private Object scanStatus(long now) {
    boolean available = false;
    for (JsonObject c : data.channels.values()) {
      JsonObject p = data.programs.get(data.slotAt(c, now).programId);
      available |= c.get("isScanAvailable").getAsBoolean() && p.has("isScanAvailable")
          && p.get("isScanAvailable").getAsBoolean();
    }
    JsonObject out = new JsonObject();
    out.addProperty("status", available);
    return out;
  }

  // ---- collections -----------------------------------------------------------------------------------

  private JsonObject entity(int type, String id, Account me, long now) {
    if (type == 1 && data.programs.containsKey(id)) return program(data.programs.get(id), me, now);
    if (type == 2 && data.items.containsKey(id)) return item(data.items.get(id), me);
    if (type == 3 && data.stills.containsKey(id)) return still(data.stills.get(id), me);
    return null;
  }

  private Object collect(StubServer.Request q, Account me) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    int type = Integer.parseInt(q.param("type"));
    String id = q.param("id");
    if (entity(type, id, null, 0) == null) return error(ERR_NOT_FOUND, "nothing to collect");
    List<String> mine = collections.get(me.uid);
    if (mine == null) collections.put(me.uid, mine = new ArrayList<String>());
    String k = key(type, id);
    Integer delta = collectDelta.get(k);
    if ("add".equals(q.param("ask_status")) && !mine.contains(k)) {
      mine.add(0, k);
      collectDelta.put(k, (delta == null ? 0 : delta) + 1);
    } else if ("del".equals(q.param("ask_status")) && mine.remove(k)) {
      collectDelta.put(k, (delta == null ? 0 : delta) - 1);
    }
    return ok();
  }

  private JsonArray collected(Account me, int type, String fromId, int count, long now) {
    List<String> ids = new ArrayList<String>();
    List<String> mine = collections.get(me.uid);
    if (mine != null) {
      for (String k : mine) {
        if (k.startsWith(type + "_")) ids.add(k.substring(k.indexOf('_') + 1));
      }
    }
    JsonArray out = new JsonArray();
    for (String id : page(ids, ids, fromId, count)) out.add(entity(type, id, me, now));
    return out;
  }

  private Object collectList(StubServer.Request q, Account me, long now) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    String[] types = q.param("type").split("\\|");
    if (types.length == 1) return collected(me, Integer.parseInt(types[0]), q.param("fromId"), count(q), now);
    String[] counts = q.param("count").split("\\|");
    JsonObject out = new JsonObject();
    String[] names = {null, "programs", "items", "stills"};
    for (int i = 0; i < types.length; i++) {
      int type = Integer.parseInt(types[i]);
      out.add(names[type], collected(me, type, "0", Integer.parseInt(counts[Math.min(i, counts.length - 1)]), now));
    }
    return out;
  }

  // ---- accounts -------------------------------------------------------------------------------------

  private Account newAccount(String nickname) {
    Account a = new Account();
    a.uid = "u" + (1000 + accounts.size());
    a.nickname = nickname;
    a.image = img("avatar_0");
    accounts.put(a.uid, a);
    return a;
  }

  private static JsonObject user(Account a, String token) {
    JsonObject o = new JsonObject();
    o.addProperty("id", a.uid);
    o.addProperty("uid", a.uid);
    o.addProperty("token", token);
    o.addProperty("nickname", a.nickname);
    o.addProperty("gender", a.gender);
    o.addProperty("image", a.image);
    return o;
  }

  private JsonObject startSession(Account a) {
    String token = StubServer.newToken();
    sessions.put(token, a.uid);
    return user(a, token);
  }

  private Object sendSms(String phone) {
    if (phone == null || !phone.matches("1\\d{10}")) return error(ERR_PHONE, "invalid phone number");
    Sms last = sms.get(phone);
    long nowMs = System.currentTimeMillis();
    if (last != null && nowMs - last.sentAt < SMS_INTERVAL_MS) return error(ERR_SMS_TOO_QUICK, "too quick");
    Sms s = new Sms();
    s.code = String.format("%06d", random.nextInt(1000000));
    s.sentAt = nowMs;
    sms.put(phone, s);
    // The code is never texted to the phone; it goes to standard output only, so a tester reads it
    // from the server's console or through smsCode.
    System.out.println("[stub server] SMS to " + phone + ": your sign-in code is " + s.code);
    return "{\"errCode\":0,\"success\":1}";
  }

  private Object verifySms(String phone, String code) {
    Sms s = phone == null ? null : sms.get(phone);
    if (s == null || s.code == null) return error(ERR_SMS_CODE, "no code was sent to this phone");
    if (!s.code.equals(code)) {
      if (++s.wrongTries >= SMS_MAX_TRIES) {
        s.code = null;
        return error(ERR_SMS_TRIES, "too many wrong codes");
      }
      return error(ERR_SMS_CODE, "wrong code");
    }
    s.code = null;
    Account a = null;
    for (Account x : accounts.values()) {
      if (phone.equals(x.phone)) a = x;
    }
    if (a == null) {
      a = newAccount("User " + phone.substring(phone.length() - 4));
      a.phone = phone;
    }
    return startSession(a);
  }

  private Object thirdPartySignIn(StubServer.Request q) {
    String source = q.param("source");
    String id = q.param("id");
    String token = q.param("token");
    if (source == null || id == null || id.isEmpty() || id.equals("null") || token == null || token.isEmpty()) {
      return error(ERR_BAD_REQUEST, "sign-in with " + source + " failed");
    }
    String key = source + ":" + id;
    Account a = null;
    for (Account x : accounts.values()) {
      if (key.equals(x.thirdParty)) a = x;
    }
    if (a == null) {
      a = newAccount(source + " user " + id.substring(Math.max(0, id.length() - 4)));
      a.thirdParty = key;
    }
    return startSession(a);
  }

  private Object signOut(StubServer.Request q, Account me) {
    if (me != null) sessions.remove(q.param("cookie"));
    return ok();
  }

  private Object updateUser(StubServer.Request q, Account me) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    if (q.parts.containsKey("nickName")) {
      String name = q.part("nickName");
      if (name.trim().isEmpty() || name.length() > 30) return error(ERR_BAD_REQUEST, "invalid nickname");
      me.nickname = name;
    }
    if (q.parts.containsKey("gender")) {
      String g = q.part("gender");
      if (!g.matches("[012]")) return error(ERR_BAD_REQUEST, "invalid gender");
      me.gender = Integer.parseInt(g);
    }
    if (q.parts.containsKey("avatar")) {
      byte[] bytes = q.parts.get("avatar");
      if (bytes.length == 0) return error(ERR_BAD_REQUEST, "empty picture");
      String name = me.uid + "-" + (++sequence) + ".jpg";
      uploads.put(name, bytes);
      me.image = "{base}img/upload/" + name;
    }
    return user(me, q.part("token"));
  }

  private Object pushToken(StubServer.Request q) {
    String token = q.param("pushDeviceToken");
    if (token == null || token.isEmpty() || token.equals("null")) return error(ERR_BAD_REQUEST, "no push token");
    return ok();
  }

  // ---- reviews --------------------------------------------------------------------------------------

  private Rev review(String id) {
    for (Rev r : reviews) {
      if (r.id.equals(id)) return r;
    }
    return null;
  }

  private static boolean hidden(Rev r) {
    return r.reports.size() >= REPORTS_TO_HIDE;
  }

  /** Newest first; a hidden review is shown to its author only. */
  private List<Rev> sorted(List<Rev> list, Account me) {
    List<Rev> out = new ArrayList<Rev>();
    for (Rev r : list) {
      if (!hidden(r) || (me != null && me.uid.equals(r.uid))) out.add(r);
    }
    Collections.sort(out, new Comparator<Rev>() {
      @Override public int compare(Rev a, Rev b) {
        return a.time != b.time ? Long.compare(b.time, a.time) : b.seq - a.seq;
      }
    });
    return out;
  }

  private List<Rev> reviewsOn(int type, String id, Account me) {
    List<Rev> list = new ArrayList<Rev>();
    for (Rev r : reviews) {
      if (r.targetType == type && r.targetId.equals(id)) list.add(r);
    }
    return sorted(list, me);
  }

  private List<Rev> reviewsWithTopic(String topic, Account me) {
    List<Rev> list = new ArrayList<Rev>();
    for (Rev r : reviews) {
      if (r.content.contains("#" + topic + "#")) list.add(r);
    }
    return sorted(list, me);
  }

  private static List<String> revIds(List<Rev> list) {
    List<String> ids = new ArrayList<String>();
    for (Rev r : list) ids.add(r.id);
    return ids;
  }

  private JsonArray reviewArray(List<Rev> list, Account me) {
    JsonArray out = new JsonArray();
    for (Rev r : list) {
      Account author = accounts.get(r.uid);
      JsonObject o = new JsonObject();
      o.addProperty("id", r.id);
      o.addProperty("type", r.targetType);
      o.addProperty("uid", r.uid);
      o.addProperty("image", author.image);
      o.addProperty("nickname", author.nickname);
      o.addProperty("content", r.content);
      o.addProperty("is_good", me != null && r.upBy.contains(me.uid));
      o.addProperty("is_bad", me != null && r.downBy.contains(me.uid));
      o.addProperty("good", r.good);
      o.addProperty("bad", r.bad);
      o.addProperty("is_show", hidden(r) ? 9 : 0);
      o.addProperty("time", r.time);
      o.addProperty("targetTitle", targetTitle(r.targetType, r.targetId));
      o.addProperty("targetUrl", targetUrl(r.targetType, r.targetId));
      out.add(o);
    }
    return out;
  }

  private String targetTitle(int type, String id) {
    JsonObject o = type == 1 ? data.programs.get(id) : type == 2 ? data.items.get(id)
        : type == 3 ? data.stills.get(id) : type == 5 ? data.votes.get(id) : null;
    return o != null ? s(o, "title") : type == 9 ? "#" + id + "#" : null;
  }

  private static String targetUrl(int type, String id) {
    switch (type) {
      case 1: return URI + "program?id=" + id;
      case 2: return URI + "playItem?id=" + id;
      case 3: return URI + "still?id=" + id;
      case 5: return URI + "vote?id=" + id;
      case 9: return URI + "topic?topic=" + encode(id);
      default: return null;
    }
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private Object comment(StubServer.Request q, Account me, long now) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    if ("del".equals(q.param("action"))) {
      Rev r = review(q.param("id"));
      if (r == null) return error(ERR_NOT_FOUND, "no such review");
      if (!r.uid.equals(me.uid)) return error(ERR_FORBIDDEN, "only the author may delete a review");
      reviews.remove(r);
      return ok();
    }
    if (!"add".equals(q.param("action"))) return error(ERR_BAD_REQUEST, "unknown action");
    String content = q.text().trim();
    if (content.isEmpty()) return error(ERR_BAD_REQUEST, "empty review");
    int type = Integer.parseInt(q.param("type"));
    String id = type == 9 ? q.param("topic") : q.param("id");
    if (id == null || (type != 9 && targetTitle(type, id) == null)) return error(ERR_NOT_FOUND, "nothing to review");
    Rev r = new Rev();
    r.id = "rn" + (++sequence);
    r.targetType = type;
    r.targetId = id;
    r.uid = me.uid;
    r.content = content;
    r.time = now;
    r.seq = sequence;
    reviews.add(r);
    JsonObject out = new JsonObject();
    out.addProperty("errCode", 0);
    out.addProperty("id", r.id);
    return out;
  }

  private Object commentList(StubServer.Request q, Account me) {
    List<Rev> list = reviewsOn(Integer.parseInt(q.param("type")), q.param("id"), me);
    return reviewArray(page(list, revIds(list), q.param("fromId"), count(q)), me);
  }

  private Object topicCommentList(StubServer.Request q, Account me) {
    List<Rev> list = reviewsWithTopic(q.param("topic"), me);
    return reviewArray(page(list, revIds(list), q.param("fromId"), count(q)), me);
  }

  /** The program's topics: those of the data and those its reviews name, with their review counts. */
  private JsonArray topicsOf(String programId) {
    Map<String, String> ids = new LinkedHashMap<String, String>();
    for (JsonObject t : data.topics) {
      if (programId.equals(s(t, "programId"))) ids.put(s(t, "title"), s(t, "id"));
    }
    for (Rev r : reviews) {
      if (r.targetType != 1 || !r.targetId.equals(programId)) continue;
      Matcher m = TOPIC.matcher(r.content);
      while (m.find()) {
        if (!ids.containsKey(m.group(1))) ids.put(m.group(1), "t_" + m.group(1));
      }
    }
    JsonArray out = new JsonArray();
    for (Map.Entry<String, String> e : ids.entrySet()) {
      JsonObject t = new JsonObject();
      t.addProperty("id", e.getValue());
      t.addProperty("title", e.getKey());
      t.addProperty("count", reviewsWithTopic(e.getKey(), null).size());
      out.add(t);
    }
    return out;
  }

  private Object programCommentList(StubServer.Request q, Account me) {
    JsonObject p = data.programs.get(q.param("id"));
    if (p == null) return error(ERR_NOT_FOUND, "no such program");
    List<Rev> list = reviewsOn(1, s(p, "id"), me);
    JsonObject out = new JsonObject();
    out.addProperty("commentCount", list.size());
    out.add("comments", reviewArray(page(list, revIds(list), q.param("fromId"), count(q)), me));
    out.add("topics", topicsOf(s(p, "id")));
    out.add("programTitle", p.get("title"));
    return out;
  }

  private Object report(StubServer.Request q, Account me) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    Rev r = review(q.param("id"));
    if (r == null) return error(ERR_NOT_FOUND, "no such review");
    int reason = Integer.parseInt(q.param("type"));
    if (reason < 2 || reason > 7) return error(ERR_BAD_REQUEST, "unknown reason");
    r.reports.put(me.uid, reason);
    return ok();
  }

  /** type 1 like / 2 dislike; action 1 set / 2 take back. */
  private Object reviewVote(StubServer.Request q, Account me) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    Rev r = review(q.param("id"));
    if (r == null) return error(ERR_NOT_FOUND, "no such review");
    boolean up = "1".equals(q.param("type"));
    boolean set = "1".equals(q.param("action"));
    Set<String> by = up ? r.upBy : r.downBy;
    boolean changed = set ? by.add(me.uid) : by.remove(me.uid);
    if (changed) {
      int d = set ? 1 : -1;
      if (up) {
        r.good += d;
      } else {
        r.bad += d;
      }
    }
    return ok();
  }

  // ---- votes ----------------------------------------------------------------------------------------

  private Object voteDetail(String id, Account me, long now) {
    JsonObject v = id == null ? null : data.votes.get(id);
    if (v == null) return error(ERR_NOT_FOUND, "no such vote");
    VoteState st = votes.get(id);
    Set<String> mine = me == null ? null : st.choices.get(me.uid);
    JsonObject out = activity(activityOf(id), now);
    copy(v, out, "content", "displayType", "mostOptionCount", "type", "ownerId");
    out.addProperty("diff", 0);
    out.addProperty("isVoted", mine != null);
    out.addProperty("totalVotes", st.total);
    JsonArray options = new JsonArray();
    for (JsonElement e : v.getAsJsonArray("options")) {
      JsonObject o = new JsonObject();
      copy(e.getAsJsonObject(), o, "id", "title", "imageUrl");
      o.addProperty("count", st.counts.get(s(o, "id")));
      o.addProperty("isChecked", mine != null && mine.contains(s(o, "id")));
      options.add(o);
    }
    out.add("options", options);
    List<Rev> hot = new ArrayList<Rev>(reviewsOn(5, id, me));
    Collections.sort(hot, new Comparator<Rev>() {
      @Override public int compare(Rev a, Rev b) {
        return b.good - a.good;
      }
    });
    out.add("commentList", reviewArray(hot.subList(0, Math.min(3, hot.size())), me));
    return out;
  }

  private JsonObject activityOf(String voteId) {
    for (JsonObject a : data.activities) {
      if (voteId.equals(s(a, "vote"))) return a;
    }
    JsonObject a = new JsonObject();
    a.addProperty("vote", voteId);
    return a;
  }

  private Object voteAdd(StubServer.Request q, Account me, long now) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    String id = q.param("id");
    JsonObject v = id == null ? null : data.votes.get(id);
    if (v == null) return error(ERR_NOT_FOUND, "no such vote");
    VoteState st = votes.get(id);
    int status = timeStatus(now, data.base + l(v, "startOffsetHours") * 3600, data.base + l(v, "endOffsetHours") * 3600);
    if (status == 1) return error(ERR_VOTE_NOT_STARTED, "the vote has not started");
    if (status == 3) return error(ERR_VOTE_ENDED, "the vote has ended");
    if (st.choices.containsKey(me.uid)) return error(ERR_VOTE_DUPLICATE, "already voted");
    Set<String> chosen = new LinkedHashSet<String>(Arrays.asList(q.param("vote") == null ? new String[0]
        : q.param("vote").split("\\|")));
    chosen.remove("");
    if (chosen.isEmpty() || chosen.size() > l(v, "mostOptionCount") || !st.counts.keySet().containsAll(chosen)) {
      return error(ERR_VOTE_OPTIONS, "choose between 1 and " + l(v, "mostOptionCount") + " of the options");
    }
    for (String o : chosen) st.counts.put(o, st.counts.get(o) + 1);
    st.total++;
    st.choices.put(me.uid, chosen);
    return ok();
  }

  private Object voteQuery(String id, Account me) {
    if (me == null) return error(ERR_LOGIN_REQUIRED, "please sign in");
    VoteState st = id == null ? null : votes.get(id);
    if (st == null) return error(ERR_NOT_FOUND, "no such vote");
    return "{\"voted\":" + st.choices.containsKey(me.uid) + "}";
  }

  // ---- images and pages -------------------------------------------------------------------------------

  private StubServer.Reply image(String name) {
    if (name.startsWith("upload/")) {
      byte[] b = uploads.get(name.substring(7));
      return b == null ? StubServer.Reply.notFound() : StubServer.Reply.bytes("image/jpeg", b);
    }
    File f = new File(new File(server.dataDir, "img"), name);
    if (name.contains("/") || name.contains("..") || !f.isFile()) return StubServer.Reply.notFound();
    try {
      return StubServer.Reply.bytes("image/png", Files.readAllBytes(f.toPath()));
    } catch (IOException e) {
      return StubServer.Reply.notFound();
    }
  }

  /** The web pages the data links to (sales, quizzes, buy and play links): a plain page naming itself. */
  private static StubServer.Reply page(String name) {
    String title = name.replace(".html", "").replace('-', ' ').replaceAll("[<>&\"]", "");
    return StubServer.Reply.html("<html><head><title>" + title + "</title></head><body><h1>" + title
        + "</h1><p>A page of the replacement server.</p></body></html>");
  }
}
