package com.galvavel.seetao.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.MainActivity;
import com.galvavel.seetao.ui.PlayItemPageFragment;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.utils.AppUtils;

import org.junit.Test;

/**
 * Program rows (Discover) and still rows (Home): collecting from a row, the review count opening
 * the program's comments, a tag on a still opening its item and a label searching for it.
 */
public class RowsTest extends AppTestBase {

  private MainActivity discover() {
    final MainActivity main = startMain(R.id.tab_discover);
    waitUntil(() -> first(main.getWindow().getDecorView(), ProgramListItemView.class) != null);
    return main;
  }

  @Test
  public void collectingFromAProgramRowCountsItForTheUser() {
    MainActivity main = discover();
    signIn(main, U1_PHONE);
    ProgramListItemView row = first(main.getWindow().getDecorView(), ProgramListItemView.class);
    final TextView collect = (TextView) row.findViewById(R.id.collect_count);
    int before = row.program.collectCount;

    collect.performClick();
    waitUntil(() -> collect.isEnabled() && collect.isSelected());
    assertEquals(AppUtils.formatCount(before + 1), collect.getText().toString());
    String sent = server.lastRequest("collect.php");
    assertTrue(sent, sent.contains("ask_status=add") && sent.contains("id=" + row.program.id));
  }

  @Test
  public void reviewCountOpensTheProgramOnItsComments() {
    MainActivity main = discover();
    ProgramListItemView row = first(main.getWindow().getDecorView(), ProgramListItemView.class);
    row.findViewById(R.id.review_count).performClick();
    assertEquals(ProgramPageFragment.class.getName(), pageClass(shadowOf(main).peekNextStartedActivity()));
    final ContainerActivity page = startedPage(main);
    // The comment bar shows only on the comments tab.
    waitUntil(() -> page.findViewById(R.id.comment_bar).isShown());
  }

  @Test
  public void aTagOnAStillRowOpensItsItemAndALabelSearchesIt() {
    final MainActivity main = startMain();
    final ListView feed = first(main.getWindow().getDecorView(), ListView.class);
    waitUntil(() -> feed.getAdapter().getCount() > 3);
    waitUntil(() -> {
      // Scroll past the first image row to the still rows below it (again if a reply reset the list).
      feed.setSelection(feed.getHeaderViewsCount() + 1);
      StillListItemView row = first(main.getWindow().getDecorView(), StillListItemView.class);
      return row != null && first(row, TagView.class) != null;
    });
    StillListItemView row = first(main.getWindow().getDecorView(), StillListItemView.class);
    first(row, TagView.class).performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(PlayItemPageFragment.class.getName(), pageClass(next));
    assertTrue(next.getBundleExtra("KeyFragmentArgs").toString().contains("i1_"));

    // A label ("#coat   #red") opens the search page, which searches for it at once.
    TextView labels = (TextView) row.findViewById(R.id.labels_view);
    Spanned text = (Spanned) labels.getText();
    ClickableSpan first = text.getSpans(0, text.length(), ClickableSpan.class)[0];
    final String label = text.subSequence(text.getSpanStart(first) + 1, text.getSpanEnd(first)).toString();
    first.onClick(labels);
    final ContainerActivity search = startedPage(main);
    waitUntil(() -> search.findViewById(R.id.sliding_segment) != null);
    assertEquals(label, ((TextView) search.findViewById(R.id.edit_text)).getText().toString());
    assertTrue(server.lastRequest("search.php").matches(".*[?&]query=" + label + "(&.*)?"));
  }
}
