/*
 * Stand-in (part of the replacement backend, see StubServer): the SDK's (com.veldezo.seetao) https backend.
 *   GET|POST /api?m=Client.login&aid=…&did=…&t=…  → the session and the client config (one JSON object:
 *            ayid, token, timeout, domain, shake_url, history_url, security_domain) and Set-Cookie token=…
 *   GET|POST /api?m=Client.config (cookie: token=…) → {errcode:0, shake_url, history_url, security_domain}
 *   GET /interact/index?watermark_id=N&did=…       → the shake result page for that watermark id
 *   GET /interact/history?did=…                    → the page of the watermark ids this device opened
 * Sessions and the shake history live here until reset().
 */
package com.galvavel.seetao.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SdkApi {

  /** Seconds a session token lasts. */
  static final long SESSION_SECONDS = 7200;

  private final StubServer server;
  /** token → ayid */
  private final Map<String, String> sessions = new HashMap<String, String>();
  /** device id → ayid, so a device keeps its id across logins */
  private final Map<String, String> ayids = new HashMap<String, String>();
  /** device id → watermark ids opened, with their times (ms) */
  private final Map<String, List<long[]>> history = new HashMap<String, List<long[]>>();

  SdkApi(StubServer server) {
    this.server = server;
  }

  synchronized void reset() {
    sessions.clear();
    ayids.clear();
    history.clear();
  }

  synchronized StubServer.Reply handle(StubServer.Request req) {
    if (req.path.equals("/api")) {
      String m = req.param("m");
      if ("Client.login".equals(m)) return login(req);
      if ("Client.config".equals(m)) return config(req);
      return failure(404, "unknown method " + m);
    }
    if (req.path.equals("/interact/index")) return shakePage(req);
    if (req.path.equals("/interact/history")) return historyPage(req);
    return StubServer.Reply.notFound();
  }

  private static StubServer.Reply failure(int status, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("errcode", status);
    o.addProperty("errmsg", message);
    StubServer.Reply r = StubServer.Reply.json(o.toString());
    r.status = status;
    return r;
  }

  private JsonObject clientConfig() {
    String base = server.sdkUrl();
    JsonObject o = new JsonObject();
    o.addProperty("errcode", 0);
    o.addProperty("shake_url", base + "interact/index");
    o.addProperty("history_url", base + "interact/history");
    o.addProperty("security_domain", "127.0.0.1");
    return o;
  }

  private StubServer.Reply login(StubServer.Request req) {
    String aid = req.param("aid");
    String did = req.param("did");
    if (aid == null || aid.isEmpty() || aid.equals("null") || did == null || did.isEmpty() || req.param("t") == null) {
      return failure(401, "aid, did and t are needed");
    }
    String ayid = ayids.get(did);
    if (ayid == null) {
      ayid = Integer.toString(100001 + ayids.size());
      ayids.put(did, ayid);
    }
    String token = StubServer.newToken();
    sessions.put(token, ayid);
    JsonObject o = clientConfig();
    o.addProperty("ayid", ayid);
    o.addProperty("token", token);
    o.addProperty("timeout", SESSION_SECONDS);
    o.addProperty("domain", "127.0.0.1");
    StubServer.Reply r = StubServer.Reply.json(o.toString());
    r.headers.put("Set-Cookie", "token=" + token + "; Path=/");
    return r;
  }

  private StubServer.Reply config(StubServer.Request req) {
    String cookie = req.headers.get("cookie");
    String token = cookie != null && cookie.startsWith("token=") ? cookie.substring(6).split(";")[0] : null;
    if (token == null || !sessions.containsKey(token)) return failure(401, "not logged in");
    return StubServer.Reply.json(clientConfig().toString());
  }

  /** The device id of a page request, kept to characters that are safe in the page's links. */
  private static String device(StubServer.Request req) {
    return req.param("did") == null ? "" : req.param("did").replaceAll("[^\\w.-]", "");
  }

  private StubServer.Reply shakePage(StubServer.Request req) {
    long id;
    try {
      id = Long.parseLong(req.param("watermark_id"));
    } catch (RuntimeException e) {
      return failure(400, "watermark_id is needed");
    }
    String did = device(req);
    String title;
    String body;
    if (id == 0) {
      title = "Nothing found";
      body = "<p>No watermark was heard. Shake again while the TV plays.</p>";
    } else {
      List<long[]> mine = history.get(did);
      if (mine == null) history.put(did, mine = new ArrayList<long[]>());
      mine.add(0, new long[] {id, System.currentTimeMillis()});
      title = "Shake result";
      body = "<p>Watermark id: <b id=\"watermark\">" + id + "</b></p>";
    }
    String share = "{title:'" + title + "',content:'Watermark " + id + "',url:location.href,imageUrl:''}";
    return StubServer.Reply.html("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
        + "</title><script>document.shareContent=" + share + ";</script></head><body><h1>" + title + "</h1>" + body
        + "<p><a href=\"history?did=" + did + "\">History</a></p></body></html>");
  }

  private StubServer.Reply historyPage(StubServer.Request req) {
    String did = device(req);
    List<long[]> mine = history.get(did);
    StringBuilder list = new StringBuilder();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    if (mine != null) {
      for (long[] e : mine) {
        list.append("<li><a href=\"index?watermark_id=").append(e[0]).append("&did=").append(did).append("\">Watermark ")
            .append(e[0]).append("</a> ").append(format.format(new Date(e[1]))).append("</li>");
      }
    }
    return StubServer.Reply.html("<html><head><meta name=\"viewport\" content=\"width=device-width\">"
        + "<title>Shake history</title></head><body><h1>Shake history</h1>"
        + (list.length() == 0 ? "<p>Nothing shaken yet.</p>" : "<ul>" + list + "</ul>") + "</body></html>");
  }
}
