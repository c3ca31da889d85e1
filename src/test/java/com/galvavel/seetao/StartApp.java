package com.galvavel.seetao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): {@code mvn test -Dtest=StartApp [-Dapp.link=http://app.example/program?id=p1]}.
 * Starts the replacement server, taps the launcher icon (SplashActivity), starts each activity that the app
 * starts in turn, runs the main looper until the screen has loaded, delivers the optional app link to
 * MainActivity as a VIEW intent, then saves target/start-screen.png and prints the activity and its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

  private Activity current;
  private ActivityController<? extends Activity> controller;

  @Test
  public void start() throws Exception {
    System.out.println("server: " + server.appUrl() + " (app), " + server.sdkUrl() + " (sdk)");
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.galvavel.seetao", SplashActivity.class.getName());
    controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    current = controller.get();
    swipeThroughGuide();
    runUntilLoaded();

    String link = System.getProperty("app.link");
    if (link != null && !link.isEmpty()) {
      Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
          .setClassName("com.galvavel.seetao", MainActivity.class.getName());
      System.out.println("app link: " + link);
      if (current instanceof MainActivity) {
        controller.newIntent(view); // MainActivity is singleTask: Android hands the link to onNewIntent
      } else {
        controller = Robolectric.buildActivity(MainActivity.class, view).setup();
        current = controller.get();
      }
      runUntilLoaded();
    }

    View decor = current.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new android.graphics.Canvas(bitmap));
    File png = new File("target/start-screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("activity shown: " + current.getClass().getName());
    System.out.println("screenshot: " + png.getAbsolutePath());
    System.out.println("texts on screen:");
    List<String> texts = new ArrayList<String>();
    texts(decor, texts);
    for (String text : texts) {
      if (!text.trim().isEmpty()) {
        System.out.println("  " + text.trim().replace('\n', ' '));
      }
    }
  }

  /** On the first launch the splash shows its guide pager: a user swipes through it to the end. */
  private void swipeThroughGuide() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    ViewPager pager = (ViewPager) current.findViewById(R.id.view_pager);
    if (pager == null || pager.getVisibility() != View.VISIBLE || pager.getAdapter() == null) {
      return;
    }
    System.out.println("first launch: swiping through the guide");
    for (int i = 1; i < pager.getAdapter().getCount() - 1; i++) {
      pager.setCurrentItem(i, false); // a swipe that settles on the next guide page
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
    pager.beginFakeDrag(); // then a finger drags the last guide page away
    pager.fakeDragBy(-pager.getWidth() * 0.6f);
    pager.endFakeDrag();
  }

  /** Runs the looper, starting the activities the app starts, until no request came for 2 s. */
  private void runUntilLoaded() throws InterruptedException {
    long quietSince = System.currentTimeMillis();
    int seen = server.requests().size();
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Intent next = shadowOf(current).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        startActivity(next);
        quietSince = System.currentTimeMillis();
      }
      if (server.requests().size() != seen) {
        seen = server.requests().size();
        quietSince = System.currentTimeMillis();
      }
      if (System.currentTimeMillis() - quietSince > 2000 && !(current instanceof SplashActivity)) {
        return;
      }
      Thread.sleep(20);
    }
  }

  @SuppressWarnings("unchecked")
  private void startActivity(Intent intent) {
    try {
      Class<? extends Activity> type =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      System.out.println("started: " + type.getName());
      controller = Robolectric.buildActivity(type, intent).setup();
      current = controller.get();
    } catch (ClassNotFoundException e) {
      System.out.println("not an activity of this app: " + intent);
    }
  }
}
