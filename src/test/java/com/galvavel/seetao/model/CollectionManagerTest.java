/*
 * Signs in, then drives CollectionManager against the test server: toggleCollection flips a
 * program's collected flag and count, updates the given TextView and posts a
 * CollectionChangeEvent, and loadPrograms pages the collected programs newest first from a given
 * id. Programs are loaded fresh through ProgramLoader into a Recorder, and every wait is for a
 * Recorder to have been called, so each asynchronous reply is in before its checks run.
 */
package com.galvavel.seetao.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ProgramLoader;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CollectionManagerTest extends AppTestBase {

  private Activity activity;
  private CollectionManager manager;
  private final List<CollectionManager.CollectionChangeEvent> events =
      new ArrayList<CollectionManager.CollectionChangeEvent>();
  private final Object subscriber = new Object() {
    @Subscribe public void onCollectionChanged(CollectionManager.CollectionChangeEvent event) {
      events.add(event);
    }
  };

  @Before
  public void signIn() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    manager = CollectionManager.getInstance(activity);
    EventBus.getBus().register(subscriber);
    // The base class sign-in helper runs last, after the bus registration, because collecting
    // needs a signed-in user.
    signIn(activity, "13800001234");
  }

  @After
  public void unregister() {
    // Balances the register in signIn, so no subscriber outlives its test.
    EventBus.getBus().unregister(subscriber);
  }

  /**
   * Waits until the loader has called back; the result stays null if it reported an error instead.
   */
  private Program loadProgram(String id) {
    final Recorder<Program> program = new Recorder<Program>();
    new ProgramLoader().loadProgram(id, program);
    waitUntil(() -> program.done());
    return program.result;
  }

  /**
   * Checks the in-flight state as well: right after the call the program is marked as collecting
   * under type 1 and the view is disabled, and both are undone once the listener is called without
   * an error.
   */
  private void toggle(TextView view, Program program) {
    final Recorder<Loader.Status> done = new Recorder<Loader.Status>();
    manager.toggleCollection(view, program, done);
    assertTrue(manager.isCollecting(1, program.id));
    assertFalse(view.isEnabled());
    waitUntil(() -> done.done());
    assertNull(done.error);
    assertFalse(manager.isCollecting(1, program.id));
    assertTrue(view.isEnabled());
  }

  @Test
  public void toggleCollectsAndASecondToggleUndoesIt() {
    Program program = loadProgram("p2");
    int count = program.collectCount;
    assertFalse(program.isUserCollected);
    TextView view = new TextView(activity);

    // If p2 starts with collectCount 5, this toggle must make it 6 and show "6"; the second toggle
    // must bring back 5 and "5".
    toggle(view, program);
    assertTrue(program.isUserCollected);
    assertEquals(count + 1, program.collectCount);
    assertEquals(Integer.toString(count + 1), view.getText().toString());
    assertTrue(view.isSelected());
    assertTrue(server.lastRequest("collect.php").contains("ask_status=add"));
    assertEquals(1, events.size());
    assertSame(program, events.get(0).entity);
    // A fresh load shows the server kept the change, not just the local object.
    assertTrue(loadProgram("p2").isUserCollected);

    toggle(view, program);
    assertFalse(program.isUserCollected);
    assertEquals(count, program.collectCount);
    assertEquals(Integer.toString(count), view.getText().toString());
    assertFalse(view.isSelected());
    assertTrue(server.lastRequest("collect.php").contains("ask_status=del"));
    assertEquals(2, events.size());
    assertEquals(count, loadProgram("p2").collectCount);
  }

  @Test
  public void collectionListsPageOnFromId() {
    TextView view = new TextView(activity);
    for (String id : new String[] {"p1", "p2", "p3"}) {
      // Collected in the order p1, p2, p3, so newest first the list is p3, p2, p1: from "0" with a
      // page of 2 gives p3 and p2, and from p2 gives only p1.
      toggle(view, loadProgram(id));
    }

    final Recorder<CollectionManager.CollectionHolder> all = new Recorder<CollectionManager.CollectionHolder>();
    manager.loadCollection(all);
    final Recorder<ArrayList<Program>> first = new Recorder<ArrayList<Program>>();
    manager.loadPrograms(first, "0", 2);
    // Both requests are in flight together; the wait covers both.
    waitUntil(() -> all.done() && first.done());
    assertEquals(3, all.result.programs.size());
    assertEquals(0, all.result.stills.size());
    assertEquals(0, all.result.items.size());
    assertEquals("p3", first.result.get(0).id);
    assertEquals("p2", first.result.get(1).id);
    assertEquals(2, first.result.size());

    final Recorder<ArrayList<Program>> next = new Recorder<ArrayList<Program>>();
    manager.loadPrograms(next, "p2", 2);
    waitUntil(() -> next.done());
    assertEquals(1, next.result.size());
    assertEquals("p1", next.result.get(0).id);
    assertTrue(next.result.get(0).isUserCollected);
    String request = server.lastRequest("collect_list.php");
    assertTrue(request, request.contains("fromId=p2") && request.contains("type=1"));
  }
}
