/*
 * Stand-in: replaces the app's HTTP JSON backend (<host>/api2.0/<name>.php, see model/network/UrlBuilder)
 * and the SDK's (com.veldezo.seetao) https backend (Client.login, its config and its shake/history pages),
 * neither of which can be had here. Own code, written from the app's callers; JDK http server + gson only.
 * Listens on 127.0.0.1 on two free ports: http for the app, https (self-signed certificate for 127.0.0.1,
 * stubs/data/stubserver.p12) for the SDK. Data comes from stubs/data; what users change is held in memory
 * until reset(). Run alone with main(): prints the two URLs.
 */
package com.galvavel.seetao.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StubServer {

  /** Password of stubs/data/stubserver.p12 (made once with keytool; CN and SAN 127.0.0.1). */
  static final String KEYSTORE_PASSWORD = "stubserver";

  private static StubServer instance;

  private final HttpServer http;
  private final ServerSocket https;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  final File dataDir;
  final AppApi app;
  final SdkApi sdk;
  private String failNext;

  /** Starts the server once per class loader (each one gets its own free ports and its own state). */
  public static synchronized StubServer start() {
    if (instance == null) {
      try {
        instance = new StubServer(findDataDir());
      } catch (Exception e) {
        throw new RuntimeException("stub server did not start", e);
      }
    }
    return instance;
  }

  public static void main(String[] args) {
    StubServer s = start();
    System.out.println("app " + s.appUrl());
    System.out.println("sdk " + s.sdkUrl());
    try {
      Thread.sleep(Long.MAX_VALUE); // the server threads are daemons: keep the process alive
    } catch (InterruptedException e) {
      // stop
    }
  }

  private StubServer(File dataDir) throws Exception {
    this.dataDir = dataDir;
    this.app = new AppApi(this);
    this.sdk = new SdkApi(this);
    InetAddress lo = InetAddress.getByName("127.0.0.1");

    http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
    http.createContext("/", new HttpHandler() {
      @Override public void handle(HttpExchange ex) throws IOException {
        serve(ex);
      }
    });
    http.setExecutor(Executors.newCachedThreadPool(daemonThreads("stub-http")));
    http.start();

    // The SDK's side is a plain TLS socket loop rather than HttpsServer: the SDK matches the header name
    // "Set-Cookie" case-sensitively, and HttpsServer would send it as "Set-cookie".
    https = (SSLServerSocket) sslContext(new File(dataDir, "stubserver.p12")).getServerSocketFactory()
        .createServerSocket(0, 50, lo);
    // Clients in this process trust its certificate, as they would a real server's.
    System.setProperty("javax.net.ssl.trustStore", new File(dataDir, "stubserver.p12").getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
    final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(daemonThreads("stub-https"));
    Thread acceptor = daemonThreads("stub-https-accept").newThread(new Runnable() {
      @Override public void run() {
        while (true) {
          final Socket socket;
          try {
            socket = https.accept();
          } catch (IOException e) {
            return;
          }
          pool.execute(new Runnable() {
            @Override public void run() {
              serveSdk(socket);
            }
          });
        }
      }
    });
    acceptor.start();
  }

  public String appUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public String sdkUrl() {
    return "https://127.0.0.1:" + https.getLocalPort() + "/";
  }

  /** Puts the state back to the data files and forgets the request log. */
  public void reset() {
    requests.clear();
    failNext(null);
    app.reset();
    sdk.reset();
  }

  /** Every request received, in order, as "METHOD /path?query". */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<String>(requests);
    }
  }

  /** The last request whose line contains pathPart, or null. */
  public String lastRequest(String pathPart) {
    synchronized (requests) {
      for (int i = requests.size() - 1; i >= 0; i--) {
        if (requests.get(i).contains(pathPart)) return requests.get(i);
      }
    }
    return null;
  }

  /**
   * The next request whose path contains pathPart is answered with errCode -1 instead of its data:
   * Loader reports it to onError(-1), just as it reports a failed connection (networkErrorCode).
   */
  public synchronized void failNext(String pathPart) {
    failNext = pathPart;
  }

  private synchronized boolean takeFailure(String path) {
    if (failNext == null || !path.contains(failNext)) return false;
    failNext = null;
    return true;
  }

  /** The SMS code that was "sent" to this phone (null if none). */
  public String smsCode(String phone) {
    return app.smsCode(phone);
  }

  // ---------------------------------------------------------------------------------------------

  private void serve(HttpExchange ex) throws IOException {
    try {
      Map<String, String> headers = new LinkedHashMap<String, String>();
      for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
        headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
      }
      Reply reply = dispatch(new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
          ex.getRequestURI().getRawQuery(), headers, readAll(ex.getRequestBody())), false);
      ex.getResponseHeaders().set("Content-Type", reply.contentType);
      ex.getResponseHeaders().set("Cache-Control", "no-store");
      ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
      OutputStream os = ex.getResponseBody();
      os.write(reply.body);
      os.close();
    } finally {
      ex.close();
    }
  }

  /** One request per connection on the SDK's TLS socket. */
  private void serveSdk(Socket socket) {
    try {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      String[] requestLine = readLine(in).split(" ");
      Map<String, String> headers = new LinkedHashMap<String, String>();
      for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
        int colon = line.indexOf(':');
        if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
      }
      byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
      for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; off += n) { }
      String target = requestLine[1];
      int q = target.indexOf('?');
      Reply reply = dispatch(new Request(requestLine[0], q < 0 ? target : target.substring(0, q),
          q < 0 ? null : target.substring(q + 1), headers, body), true);
      StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n");
      for (Map.Entry<String, String> h : reply.headers.entrySet()) {
        head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
      }
      head.append("Content-Type: ").append(reply.contentType).append("\r\n");
      head.append("Cache-Control: no-store\r\nConnection: close\r\n");
      head.append("Content-Length: ").append(reply.body.length).append("\r\n\r\n");
      OutputStream out = socket.getOutputStream();
      out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
      out.write(reply.body);
      out.flush();
    } catch (Exception e) {
      // a client that went away or spoke no TLS/HTTP: nothing to answer
    } finally {
      try {
        socket.close();
      } catch (IOException e) {
        // closed already
      }
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
      if (c != '\r') line.write(c);
    }
    return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
  }

  private Reply dispatch(Request req, boolean secure) {
    requests.add(req.method + " " + req.path + (req.query == null ? "" : "?" + req.query));
    if (takeFailure(req.path)) return Reply.json("{\"errCode\":-1,\"errDescription\":\"network error\"}");
    try {
      return secure ? sdk.handle(req) : app.handle(req);
    } catch (RuntimeException e) {
      e.printStackTrace();
      return Reply.json("{\"errCode\":500,\"errDescription\":\"server error\"}");
    }
  }

  private static SSLContext sslContext(File keystore) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    InputStream in = new FileInputStream(keystore);
    try {
      ks.load(in, KEYSTORE_PASSWORD.toCharArray());
    } finally {
      in.close();
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  private static final SecureRandom RANDOM = new SecureRandom();

  /** A new session token: 16 random bytes in hex. */
  static String newToken() {
    byte[] b = new byte[16];
    RANDOM.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  private static java.util.concurrent.ThreadFactory daemonThreads(final String name) {
    return new java.util.concurrent.ThreadFactory() {
      @Override public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
      }
    };
  }

  /** stubs/data under the working directory or one of its parents (or -Dstubserver.data=DIR). */
  private static File findDataDir() {
    String prop = System.getProperty("stubserver.data");
    if (prop != null) return new File(prop);
    File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
    while (dir != null) {
      File d = new File(dir, "stubs/data");
      if (new File(d, "stubserver.p12").isFile()) return d;
      dir = dir.getParentFile();
    }
    throw new IllegalStateException("stubs/data not found from " + System.getProperty("user.dir"));
  }

  // ---------------------------------------------------------------------------------------------

  /** One received request: path, decoded query parameters, raw body, and multipart parts. */
  static final class Request {
    final String method;
    final String path;
    final String query;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    final byte[] body;
    /** multipart/form-data: field name → bytes. */
    final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();

    Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
      this.method = method;
      this.path = path;
      this.query = query;
      this.headers.putAll(headers);
      this.body = body;
      parseQuery(query, params);
      String type = headers.get("content-type");
      if (type != null && type.startsWith("multipart/form-data")) {
        parseMultipart(type, body, parts);
      } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
        parseQuery(new String(body, StandardCharsets.UTF_8), params);
      }
    }

    String param(String name) {
      return params.get(name);
    }

    String text() {
      return new String(body, StandardCharsets.UTF_8);
    }

    String part(String name) {
      byte[] b = parts.get(name);
      return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
  }

  static void parseQuery(String raw, Map<String, String> into) {
    if (raw == null || raw.isEmpty()) return;
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(decode(k), decode(v));
    }
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s; // raw values that are not valid encodings (e.g. a lone %) stay as sent
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static void parseMultipart(String contentType, byte[] body, Map<String, byte[]> into) {
    int b = contentType.indexOf("boundary=");
    if (b < 0) return;
    String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headerEnd < 0) break;
      String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
      int next = indexOf(body, delim, headerEnd + 4);
      if (next < 0) break;
      int end = next - 2; // CRLF before the delimiter
      int ni = head.indexOf("name=\"");
      if (ni >= 0) {
        String name = head.substring(ni + 6, head.indexOf('"', ni + 6));
        byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
        System.arraycopy(body, headerEnd + 4, content, 0, content.length);
        into.put(name, content);
      }
      pos = next;
    }
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = from; i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) {
        if (hay[i + j] != needle[j]) continue outer;
      }
      return i;
    }
    return -1;
  }

  /** A reply: always HTTP 200 with Cache-Control: no-store unless a status is given. */
  static final class Reply {
    int status = 200;
    String contentType;
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    static Reply json(String json) {
      Reply r = new Reply();
      r.contentType = "application/json; charset=utf-8";
      r.body = json.getBytes(StandardCharsets.UTF_8);
      return r;
    }

    static Reply html(String html) {
      Reply r = new Reply();
      r.contentType = "text/html; charset=utf-8";
      r.body = html.getBytes(StandardCharsets.UTF_8);
      return r;
    }

    static Reply bytes(String contentType, byte[] body) {
      Reply r = new Reply();
      r.contentType = contentType;
      r.body = body;
      return r;
    }

    static Reply notFound() {
      Reply r = html("<html><body>not found</body></html>");
      r.status = 404;
      return r;
    }
  }
}
