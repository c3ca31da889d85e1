/*
 * Drives the vote page through app links on the test server and checks choices, submission,
 * refusals and shown results. votePage waits until the current fragment of a container page has
 * its vote and shows the expected number of options. options flattens the list's children into
 * option views, taking text options directly and image options from the cells of each grid row.
 * result reads an option's count only while its progress view is visible and returns null
 * otherwise. Pages opened within one test share the server, so a vote cast in one page changes
 * what later pages read.
 */
package com.galvavel.seetao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.ContainerActivity;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.ui.views.GridRow;
import com.galvavel.seetao.ui.views.VoteOptionListItemView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The vote page against the replacement server: v4 runs with up to two choices (text options; u2 has
 * voted), v1 with one (image options), v2 has ended, v3 has not started.
 */
@Config(qualifiers = "h1200dp") // tall enough for the header, all options and the footer
public class VotePageTest extends AppTestBase {

    static VotePageFragment votePage(ContainerActivity page, final int options) {
        final VotePageFragment vote = (VotePageFragment) page.getCurrentFragment();
        // The fragment loads asynchronously, so the wait is satisfied only once vote is set and
        // exactly the given number of options is attached.
        waitUntil(() -> vote.vote != null && options(vote).size() == options);
        return vote;
    }

    static List<VoteOptionListItemView> options(VotePageFragment page) {
        List<VoteOptionListItemView> rows = new ArrayList<VoteOptionListItemView>();
        // Only children currently attached to the list are walked.
        for (int i = 0; i < page.mListView.getChildCount(); i++) {
            View child = page.mListView.getChildAt(i);
            if (child instanceof VoteOptionListItemView) rows.add((VoteOptionListItemView) child);
            // image options: the cells of a grid row
            if (child instanceof GridRow) {
                for (int j = 0; j < ((GridRow) child).getChildCount(); j++) {
                    // Every child of a grid row is cast to an option view, so a grid row must hold
                    // nothing else.
                    rows.add((VoteOptionListItemView) ((GridRow) child).getChildAt(j));
                }
            }
        }
        return rows;
    }

    static String result(VoteOptionListItemView row) {
        TextView progress = (TextView) row.findViewById(R.id.progress);
        // null means results are hidden, which tells a page that still offers the vote from one
        // that shows counts.
        return progress.getVisibility() == View.VISIBLE ? progress.getText().toString() : null;
    }

    @Test
    public void votingForTwoOptionsRaisesBothCountsAndASecondVoteIsRefused() {
        MainActivity main = startMain();
        signIn(main, U1_PHONE);
        VotePageFragment first = votePage(openLink(main, "seetao://app.example/vote?id=v4"), 3);
        VotePageFragment second = votePage(openLink(main, "seetao://app.example/vote?id=v4"), 3);

        List<VoteOptionListItemView> rows = options(first);
        // Two picks fill v4's limit; the third click is refused with a toast and leaves that
        // option unchecked.
        rows.get(0).performClick();
        rows.get(1).performClick();
        rows.get(2).performClick();
        assertEquals("You can choose at most 2", ShadowToast.getTextOfLatestToast());
        assertFalse(rows.get(2).isChecked());
        first.mVoteButton.performClick();
        waitUntil(() -> "Vote submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The two chosen ids are joined by a bar, which the pattern accepts raw or percent-encoded
        // as %7C.
        assertTrue(server.lastRequest("vote_option_add.php").matches(".*vote=o1(\\||%7C)o2.*"));
        // The rows are read again on each poll; o1 ends at 13 and o2 at 10, while the unchosen o3
        // stays at 6.
        waitUntil(() -> "13".equals(result(options(first).get(0))));
        rows = options(first);
        assertEquals("10", result(rows.get(1)));
        assertEquals("6", result(rows.get(2)));
        assertEquals("Share with friends", first.mVoteButton.getText().toString());

        // The page opened before the vote still offers it; the server refuses and the page shows the results.
        assertNull(result(options(second).get(2)));
        options(second).get(2).performClick();
        second.mVoteButton.performClick();
        waitUntil(() -> "You already voted".equals(ShadowToast.getTextOfLatestToast()));
        // o3 still reads 6, the same as on the first page, so the refused vote added nothing.
        waitUntil(() -> "6".equals(result(options(second).get(2))));
        assertEquals("Share with friends", second.mVoteButton.getText().toString());

        // A page opened now reads the raised counts from the server.
        VotePageFragment third = votePage(openLink(main, "seetao://app.example/vote?id=v4"), 3);
        assertEquals("13", result(options(third).get(0)));
        assertEquals("10", result(options(third).get(1)));
    }

    @Test
    public void signingInFromTheVotePageShowsThatTheUserHasVotedAlready() {
        MainActivity main = startMain();
        // handleUri is called with nobody signed in, so the page opens anonymously and shows no
        // counts.
        Navigation.handleUri(main, "seetao://app.example/vote?id=v4");
        ActivityController<ContainerActivity> page = startedPageController(main);
        final VotePageFragment vote = votePage(page.get(), 3);
        assertNull(result(options(vote).get(0)));
        options(vote).get(1).performClick();
        vote.mVoteButton.performClick();
        // Voting while signed out asks through a dialog, and "OK" leads to the sign-in page.
        clickDialogButton("OK");

        // The sign-in page covers the vote page, which stops until the user comes back.
        ContainerActivity signInPage = startedPage(page.get());
        // The controller pauses and stops the vote page while sign-in is on top, and starts and
        // resumes it afterwards, as when the user comes back.
        page.pause().stop();
        signInOnPage(signInPage, "13800000002"); // u2, who voted for o1 already
        waitUntil(() -> AccountManager.getInstance().getUser() != null);
        page.start().resume();

        // o1 reads 12 with u2's earlier vote counted, and results show at once because u2 has
        // voted.
        waitUntil(() -> "12".equals(result(options(vote).get(0))));
        assertEquals("Share with friends", vote.mVoteButton.getText().toString());
    }

    @Test
    public void aSingleChoiceMovesBetweenImageOptions() {
        MainActivity main = startMain();
        signIn(main, U1_PHONE);
        // v1 has four image options, counted across the cells of its grid rows.
        final VotePageFragment vote = votePage(openLink(main, "seetao://app.example/vote?id=v1"), 4);
        assertEquals("Single choice", vote.mType.getText().toString());
        assertEquals(View.VISIBLE, vote.mReview2View.getVisibility());
        List<VoteOptionListItemView> cells = options(vote);
        cells.get(0).performClick();
        cells.get(1).performClick();
        assertFalse(cells.get(0).isChecked());
        assertTrue(cells.get(1).isChecked());
        vote.mVoteButton.performClick();
        waitUntil(() -> "Vote submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The single id o2 must be the whole vote value, followed by nothing or by another
        // parameter.
        assertTrue(server.lastRequest("vote_option_add.php").matches(".*[?&]vote=o2(&.*)?"));
        // 19 of 62 voters
        waitUntil(() -> "31%".equals(result(options(vote).get(1))));
    }

    @Test
    public void anEndedVoteShowsItsResultsAndOneNotStartedCannotBeVoted() {
        MainActivity main = startMain();
        VotePageFragment ended = votePage(openLink(main, "seetao://app.example/vote?id=v2"), 3);
        // v2 has ended, so results show without voting: option 1 reads 55% and the button offers
        // sharing.
        assertEquals("Ended", ended.mStatus.getText().toString());
        assertEquals("55%", result(options(ended).get(0)));
        assertEquals("Share with friends", ended.mVoteButton.getText().toString());

        VotePageFragment notStarted = votePage(openLink(main, "seetao://app.example/vote?id=v3"), 3);
        // The button is hidden for v3, and a click on an option leaves it unchecked.
        assertEquals(View.GONE, notStarted.mVoteButton.getVisibility());
        options(notStarted).get(0).performClick();
        assertFalse(options(notStarted).get(0).isChecked());
        // v3 opens 24 h after the server's reset: 24 within the same second, else 23 (whole hours)
        assertTrue(notStarted.mStatus.getText().toString().matches("Not started starts in 2[34] hours"));
    }
}
