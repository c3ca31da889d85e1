/*
 * Tests the review list page reached from a vote or a topic link while signed in as u1.
 * reviewsOfVote and loaded bring the page to a known row count; row picks the nth
 * ReviewListItemView among the list's laid-out children; send types into the comment bar and taps
 * send. Each test then checks the rows shown and, through sent, the parameters of the last request
 * to an endpoint. row sees only children the list has laid out, so the tall h1200dp screen
 * qualifier decides how many rows it can reach.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.ui.views.ReviewListItemView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Reviews against the replacement server: the list of a vote's reviews (v1: r5_1 by u2 with 9 likes, r5_2;
 * v2: r5_3 by u1), posting through the comment bar, the topic page (#BestCoat#: 7 reviews, the newest on program p1) and the actions of a row.
 */
@Config(qualifiers = "h1200dp")
public class ReviewListPageTest extends AppTestBase {

    /** Opens the vote and taps one of its review links; returns the review list once loaded. */
    private static ReviewListPageFragment reviewsOfVote(String voteId, int link, final int reviews) {
        MainActivity main = startMain();
        signIn(main, U1_PHONE);
        final ContainerActivity votePage = openLink(main, "seetao://app.example/vote?id=" + voteId);
        // Waiting until the vote fragment's vote is non-null means the vote has loaded before a
        // link is tapped.
        waitUntil(() -> ((VotePageFragment) votePage.getCurrentFragment()).vote != null);
        votePage.findViewById(link).performClick();
        // link is a view id on the vote page, such as R.id.post_review or R.id.more_review, and
        // reviews is the row count expected once loaded.
        return loaded((ReviewListPageFragment) startedPage(votePage).getCurrentFragment(), reviews);
    }

    private static ReviewListPageFragment loaded(final ReviewListPageFragment page, final int reviews) {
        // Both conditions are needed: the count shows the data arrived, and a non-null first row
        // shows the list has laid it out for row().
        waitUntil(() -> page.adapter.getCount() == reviews && row(page, 0) != null);
        return page;
    }

    private static ReviewListItemView row(ReviewListPageFragment page, int index) {
        for (int i = 0; i < page.mListView.getChildCount(); i++) {
            View child = page.mListView.getChildAt(i);
            // Non-review children such as headers are skipped; index is compared and then
            // decremented, so 0 returns the first review row and 1 the second. Returns null when
            // fewer rows are laid out.
            if (child instanceof ReviewListItemView && index-- == 0) return (ReviewListItemView) child;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void sent(String path, String... params) {
        String request = server.lastRequest(path);
        for (String param : params) {
            // Each param must be a whole query parameter: between two '&', last after '&', or
            // first after '?'. E.g. "comment.php?id=v1&type=5&action=add" passes for id=v1, type=5
            // and action=add; the request is the message on failure.
            assertTrue(request, request.contains("&" + param + "&") || request.endsWith("&" + param)
                    || request.contains("?" + param + "&"));
        }
    }

    private static void send(ReviewListPageFragment page, String text) {
        page.mEditText.setText(text);
        page.mCommentBar.findViewById(R.id.send).performClick();
    }

    @Test
    public void aReviewPostedOnAVoteAppearsAtTheTopOfItsList() {
        final ReviewListPageFragment page = reviewsOfVote("v1", R.id.post_review, 2);
        assertTrue("started to post: the box has the focus", page.mEditText.isFocused());

        // "[]" holds only punctuation, so the page refuses it with a toast and sends no comment
        // request.
        send(page, "[]");
        assertEquals("Please write something besides punctuation", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("comment.php"));

        send(page, "Red for me");
        // A new review goes to the top, so the first laid-out row shows it and the count rises
        // from 2 to 3.
        waitUntil(() -> "Red for me".equals(text(row(page, 0), R.id.content)));
        assertEquals(3, page.adapter.getCount());
        sent("comment.php", "id=v1", "type=5", "action=add");
        // WeChat Moments is the sync target picked by default: the review is shared there too.
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        // A successful post clears the box.
        assertEquals("", page.mEditText.getText().toString());
    }

    @Test
    public void aTopicReviewGetsTheTopicPrefix() {
        MainActivity main = startMain();
        signIn(main, U1_PHONE);
        ContainerActivity topicPage = openLink(main, "seetao://app.example/topic?topic=BestCoat");
        final ReviewListPageFragment page = loaded((ReviewListPageFragment) topicPage.getCurrentFragment(), 7);
        assertEquals("#BestCoat#", page.getTitleView().getText().toString());

        send(page, "Love this coat");
        // Posting from a topic page prefixes the text with the topic, giving "#BestCoat#Love this
        // coat".
        waitUntil(() -> "#BestCoat#Love this coat".equals(text(row(page, 0), R.id.content)));
        assertEquals(8, page.adapter.getCount());
        sent("comment.php", "type=9", "topic=BestCoat");

        // A row shows its target, and its topic opens the topic's page.
        ReviewListItemView row = row(page, 1);
        assertEquals("Spring Garden", text(row, R.id.target_title));
        row.findViewById(R.id.target_title).performClick();
        Intent opened = shadowOf(topicPage).getNextStartedActivity();
        assertEquals(ProgramPageFragment.class.getName(), pageClass(opened));
        TextView content = (TextView) row.findViewById(R.id.content);
        Spanned spanned = (Spanned) content.getText();
        // Calling onClick on the content's first ClickableSpan does what a tap on the topic text
        // does.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(content);
        opened = shadowOf(topicPage).getNextStartedActivity();
        assertEquals("BestCoat", opened.getBundleExtra("KeyFragmentArgs").getString("KeyTopic"));
    }

    @Test
    public void likeThenUnlikeReturnsTheCount() {
        final ReviewListPageFragment page = reviewsOfVote("v1", R.id.more_review, 2);
        final View up = row(page, 0).findViewById(R.id.up);
        assertEquals("9", text(row(page, 0), R.id.up));

        up.performClick();
        // The count moves at once, before the server answers, and the button stays disabled until
        // that request ends.
        assertEquals("10", text(row(page, 0), R.id.up));
        assertFalse("no second vote while one is pending", up.isEnabled());
        waitUntil(() -> up.isEnabled());
        sent("comment_option.php", "id=r5_1", "type=1", "action=1");

        up.performClick();
        // A second tap after the first request finished takes the like back, so 10 returns to 9
        // and action=2 is sent.
        assertEquals("9", text(row(page, 0), R.id.up));
        waitUntil(() -> up.isEnabled());
        sent("comment_option.php", "id=r5_1", "type=1", "action=2");
    }

    @Test
    public void aReportSendsItsReason() {
        ReviewListPageFragment page = reviewsOfVote("v1", R.id.more_review, 2);
        // The long press opens the row's action dialog; "Advertising" is the reason chosen.
        row(page, 0).performLongClick();
        clickDialogButton("Advertising");
        waitUntil(() -> "Thanks, your report was sent".equals(ShadowToast.getTextOfLatestToast()));
        sent("comment_complaint.php", "id=r5_1", "type=3");
    }

    @Test
    public void deletingOnesOwnReviewRemovesIt() {
        // v2's only review, r5_3, is by u1, the signed-in user, so it is one's own review.
        final ReviewListPageFragment page = reviewsOfVote("v2", R.id.more_review, 1);
        row(page, 0).performLongClick();
        clickDialogButton("Delete");
        // The row slides out (an animation), then leaves the list.
        waitUntil(() -> {
            // Each poll advances the main looper by 50 ms, so the slide-out animation moves on
            // between checks until the row is removed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return page.adapter.getCount() == 0;
        });
        sent("comment.php", "id=r5_3", "action=del");
    }
}
