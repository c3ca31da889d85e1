package com.galvavel.seetao.model.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.Recorder;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.entities.Still;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;

/** How Loader hands each kind of reply to its listener. */
public class LoaderTest extends AppTestBase {

  @Test
  public void objectAndListRepliesReachOnResult() {
    final Recorder<Still> still = new Recorder<Still>();
    new StillLoader().loadStill("s2_1", still);
    final Recorder<ArrayList<Program>> programs = new Recorder<ArrayList<Program>>();
    new ProgramLoader().loadLatestPrograms(programs, "0");
    waitUntil(() -> still.done() && programs.done());

    assertNull(still.error);
    assertEquals("s2_1", still.result.id);
    assertNull(programs.error);
    assertTrue(programs.result.size() > 0);
    // each list element went through afterParse: the program's time in seconds became milliseconds
    assertTrue(programs.result.get(0).playTime > 100000000000L);
  }

  @Test
  public void errCodeRepliesAndNetworkFailuresReachOnError() throws Exception {
    // an errCode object, to an object request and to a list request (collections need sign-in)
    final Recorder<Still> missing = new Recorder<Still>();
    new StillLoader().loadStill("no-such-still", missing);
    final Recorder<ArrayList<Program>> signedOut = new Recorder<ArrayList<Program>>();
    CollectionManager.getInstance(null).loadPrograms(signedOut, "0", 18);
    // nothing listens on a port that was just closed
    ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    int port = socket.getLocalPort();
    socket.close();
    final Recorder<Loader.Status> offline = new Recorder<Loader.Status>();
    new Loader().load("http://127.0.0.1:" + port + "/api2.0/main.php", offline, Loader.Status.class);
    waitUntil(() -> missing.done() && signedOut.done() && offline.done());

    assertEquals(Integer.valueOf(40400), missing.error);
    assertNull(missing.result);
    assertEquals(Integer.valueOf(Loader.loginRequiredCode), signedOut.error);
    assertEquals(Integer.valueOf(Loader.networkErrorCode), offline.error);
    assertEquals(3, missing.calls + signedOut.calls + offline.calls);
  }
}
