package com.galvavel.seetao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvavel.seetao.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: runs them in Robolectric against the replacement server (stubs/server).
 * <ul>
 * <li>{@code server}: the running {@link StubServer}; {@code server.requests()} / {@code lastRequest(part)}
 * show what the app sent, {@code server.smsCode(phone)} the code an SMS would have carried.</li>
 * <li>Before the class: starts the server (once per class loader, free ports on 127.0.0.1) and points the app
 * at it: system property {@code umeng.online.host} (the app's API host, read through the analytics
 * stand-in's online parameters) and {@code seetao.sdk.baseUrl} (the SDK's https backend).</li>
 * <li>Before each test: the server's state goes back to its data files (stubs/data).</li>
 * <li>{@link #idle()} runs the main looper once; {@link #waitUntil(Callable)} keeps idling it (okhttp replies
 * reach the main thread only then) until the condition holds (an exception counts as not yet), and fails
 * after 10 s.</li>
 * </ul>
 * Data to test against (stubs/data/*.json): program p1 "Spring Garden" (on the air, 40 stills s1_1.., 45 items
 * i1_1.., 30 reviews r1_1..); 28 home rows and 25+ programs in each Discover list (pages of 20); "coat" finds 28
 * stills and 27 items; votes v1 running (one choice, image options), v2 ended, v3 not started (up to 2), v4
 * running (up to 2, text options; u2 = 13800000002 has voted o1); scan sound ids 1000-1700 (p1) and 2000-2100
 * (p2), i.e. tones of those Hz; user u1 = phone 13800000001 (any 11-digit phone starting with 1 gets a code).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

  protected static StubServer server;

  @BeforeClass
  public static void startServer() {
    server = StubServer.start();
    System.setProperty("umeng.online.host", server.appUrl());
    System.setProperty("seetao.sdk.baseUrl", server.sdkUrl());
  }

  @Before
  public void resetServer() {
    server.reset();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void waitUntil(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      idle();
      Exception last = null;
      try {
        if (Boolean.TRUE.equals(condition.call())) return;
      } catch (Exception e) {
        last = e; // not ready yet (e.g. a view not laid out); retried until the time is up
      }
      if (System.currentTimeMillis() > end) {
        if (last != null) throw new AssertionError("condition not met within 10 s", last);
        fail("condition not met within 10 s");
      }
      try {
        Thread.sleep(15);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
