/*
 * Loads, posts, deletes, reports and votes on reviews through the base loader. Vote changes are
 * applied to the Review object at once. The request is tracked in a static set of pending review
 * ids shared by all instances, and the change is rolled back with a toast if the request fails.
 * Reporting and voting first go through AccountManager sign-in and need an Activity as context.
 * When sign-in yields no user, nothing is sent and no listener is called.
 */
package com.galvavel.seetao.model.loaders;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.entities.Topic;
import com.galvavel.seetao.model.entities.UnConfusionable;

import java.util.ArrayList;
import java.util.HashSet;

public class ReviewLoader extends Loader {

    public static final int recentSort = 2;
    public static final int hotSort = 3;
    public static final int topSort = 4;
    public static final int authorSort = 5;
    public static final int likeSort = 6;
    public static final int replySort = 7;

    /**
     * Holds the ids of reviews with a vote request in flight. voteReview ignores a second vote on
     * the same id until the first request's callback removes it.
     */
    static HashSet<String> pendingReviewIds = new HashSet<String>();

    public void loadReviewsOfType(final int type, final String id,
                                  final Listener<ArrayList<Review>> listener,
                                  String nextPageToken, int pageSize) {
        String url = urlBuilder.getCommentListFromUrl(id, type, nextPageToken, pageSize);
        loadList(url, listener, Review.class);
    }

    public void loadReviews(String stillId, final Listener<ArrayList<Review>> listener,
                            String nextPageToken, int pageSize) {
        String url = urlBuilder.getTopicCommentListUrl(stillId, nextPageToken, pageSize);
        loadList(url, listener, Review.class);
    }

    /**
     * Returns one object holding the count, a page of reviews, topics and the title, rather than a
     * bare list.
     */
    public void loadProgramReviewsAndTopics(String programId,
                                            final Listener<ProgramReviewAndTopic> listener,
                                            String nextPageToken, int pageSize) {
        String url = urlBuilder.getProgramCommentListUrl(programId, nextPageToken, pageSize);
        load(url, listener, ProgramReviewAndTopic.class);
    }

    public static class ProgramReviewAndTopic implements UnConfusionable {
        @SerializedName("commentCount")
        public int reviewCount;
        @SerializedName("comments")
        public ArrayList<Review> reviews;
        public ArrayList<Topic> topics;
        public String programTitle;
    }

    /**
     * The content is sent as the raw text/plain body, and the reply parses as ReviewPostStatus,
     * whose id field is read from the reply.
     */
    public void postReviewWithType(int type, String programId, String content,
                                       final Listener<ReviewPostStatus> listener) {
        String url = urlBuilder.getPostCommentUrl(programId, type);
        postText(url, content, listener, ReviewPostStatus.class);
    }

    /**
     * Adds the reply's id to the usual status fields.
     */
    public static class ReviewPostStatus extends Status {
        public String id;
    }

    public void postReviewText(String stillId, String content,
                                 final Listener<ReviewPostStatus> listener) {
        String url = urlBuilder.getPostTopicCommentUrl(stillId);
        postText(url, content, listener, ReviewPostStatus.class);
    }

    /**
     * Deletion is a GET on the built URL, answered with a plain Status.
     */
    public void deleteReview(String reviewId, final Listener<Status> listener) {
        String url = urlBuilder.getDeleteCommentUrl(reviewId);
        load(url, listener, Status.class);
    }

    public void loadWithLogin(Context context, final String reviewId, final int action,
                                     final Listener<Status> listener) {
        // The cast throws ClassCastException if context is not an Activity.
        final Activity activity = (Activity)context;
        AccountManager.getInstance().ensureSignedIn(activity, new AccountManager.OnUserLoginListener() {
            @Override
            public void onUserLogin(User user) {
                if (user != null) {
                    String url = urlBuilder.getReportCommentUrl(reviewId, action);
                    load(url, listener, Status.class);
                }
            }
        });
    }

    /**
     * The set is static, so pending state is visible to every ReviewLoader instance.
     */
    public boolean isReviewPending(String reviewId) {
        return pendingReviewIds.contains(reviewId);
    }

    /**
     * Example: with upCount 5, up true and value true, upCount becomes 6 and isUserUpped becomes
     * true before the request is sent; a failure restores 5 and the old flag. A false value lowers
     * the count instead.
     */
    void applyReviewVote(final Context context, final Review review,
                                         final boolean up, final boolean value,
                                         final Listener<Status> listener) {
        final String url = urlBuilder.getCommentOptionUrl(review.id, up, value);
        final int oldCount = up ? review.upCount : review.downCount;
        final boolean oldState = up ? review.isUserUpped : review.isUserDowned;

        final int errorToast = up ? (value ? R.string.review_up_failure : R.string.review_un_up_failure)
                : (value ? R.string.review_down_failure : R.string.review_un_down_failure);

        // Set state immediately for UI.
        if (up) {
            review.upCount = value ? oldCount + 1 : oldCount - 1;
            review.isUserUpped = value;
        } else {
            review.downCount = value ? oldCount + 1 : oldCount - 1;
            review.isUserDowned = value;
        }

        final String reviewId = review.id;
        // The id is added before sending, so voteReview rejects repeat votes while this request
        // runs.
        pendingReviewIds.add(reviewId);
        load(url, new WrapperListener<Status>(listener) {
            @Override
            public void onResult(Status result) {
                // Success keeps the optimistic counts; only the pending mark is cleared.
                pendingReviewIds.remove(reviewId);
                super.onResult(result);
            }

            @Override
            public void onError(int errId) {
                // The toast text depends on the direction and on whether the vote was being set or
                // cancelled.
                Toast.makeText(context, errorToast, Toast.LENGTH_SHORT).show();
                // Rollback old state
                if (up) {
                    review.upCount = oldCount;
                    review.isUserUpped = oldState;
                } else {
                    review.downCount = oldCount;
                    review.isUserDowned = oldState;
                }
                // The pending mark is cleared after the rollback, and then the error goes to the
                // caller's listener.
                pendingReviewIds.remove(reviewId);
                super.onError(errId);
            }
        }, Status.class);
    }

    /**
     * Set online post vote for a specific review, consider modifying its upCount, downCount,
     * isUserUpped, and isUserDowned field.
     * @param review The target review.
     * @param up Set up or down.
     * @param value Set to up/down or cancel up/down.
     * @param finalListener Callback for vote report.
     */
    public void voteReview(final Context context, final Review review,
                                   final boolean up, final boolean value,
                                   final Listener<Status> finalListener) {
        // A vote on a review that is still pending is dropped, and finalListener is never called
        // for it.
        if (!isReviewPending(review.id)) {
            AccountManager.getInstance().ensureSignedIn((Activity)context, new AccountManager.OnUserLoginListener() {
                @Override
                public void onUserLogin(User user) {
                    if (user != null) applyReviewVote(context, review, up, value,
                            finalListener);
                }
            });
        }
    }


}
