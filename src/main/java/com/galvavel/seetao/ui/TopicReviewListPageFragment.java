/*
 * Shows the reviews of one topic and posts new reviews into that topic. open packs the topic, and
 * a wrapped form of it under the key KeyPreFilledWord, into the arguments and pushes the fragment.
 * onCreate reads the topic back before the parent's own setup runs. onViewCreated sets the title
 * and routes every comment-bar post through postReview. fetchReviews and postReview both pass the
 * topic to the parent's loader and forward results to the parent's display methods or to the
 * comment bar.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ReviewLoader;
import com.galvavel.seetao.ui.views.CommentBarView;
import com.galvavel.seetao.ui.views.ReviewListItemView;
import com.galvavel.seetao.ui.widgets.TopicAttacher;

import java.util.ArrayList;

/**
 * Fragment for reviews for one topic
 * arguments:
 * <ul>
 *     <li><tt>KeyTopic</tt>: The topic whose reviews are shown</li>
 * </ul>
 */
public class TopicReviewListPageFragment extends ReviewListPageFragment {
    private static final String TOPIC_KEY = "KeyTopic";

    private String topic;

    public static void open(Context context, String topic) {
        Bundle args = new Bundle();
        args.putString(TOPIC_KEY, topic);
        args.putString("KeyPreFilledWord", TopicAttacher.wrapTopic(topic));
        TopicReviewListPageFragment fragment = new TopicReviewListPageFragment();
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing argument leaves topic null; this is only logged, and loading and posting then
        // go ahead with a null topic.
        topic = getArguments().getString(TOPIC_KEY, null);
        if (topic == null) {
            Log.e("tag", "empty topic!");
        }
        // topic is assigned before super.onCreate runs, so it is already set for anything the parent does
        // there.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = getTitleView();
        if (title != null) {
            title.setText(TopicAttacher.wrapTopic(topic));
        }
        // Posts from the comment bar are sent through postReview here, so the topic prefix and the
        // topic-specific loader call are applied; the interceptor reports true back to the bar.
        mCommentBar.setReviewPostInterceptor(new CommentBarView.ReviewPostInterceptor() {
            @Override
            public boolean interceptPost(String reviewText) {
                postReview(reviewText);
                return true;
            }
        });
    }

    @Override
    protected void fetchReviews(final boolean refresh, String order, int page) {
        // The refresh flag is captured by the listener and passed back unchanged, so showReviews
        // or onLoadError learns which kind of request produced the result; order and page go
        // straight through to the loader.
        loader.loadReviews(topic, new Loader.Listener<ArrayList<Review>>() {
            @Override
            public void onResult(ArrayList<Review> data) {
                showReviews(refresh, data);
            }

            @Override
            public void onError(int errorCode) {
                onLoadError(refresh, errorCode);
            }
        }, order, page);
    }

    void postReview(String text) {
        final String finalText = withTopicPrefix(text);
        // The activity is captured when the post starts so both callbacks can still hand it to the
        // comment bar; each callback checks mCommentBar for null before use.
        final FragmentActivity activity = getActivity();

        Toast.makeText(activity, R.string.review_post_in_progress, Toast.LENGTH_SHORT).show();
        loader.postReviewText(topic, finalText, new Loader.Listener<ReviewLoader.ReviewPostStatus>() {
            @Override
            public void onResult(ReviewLoader.ReviewPostStatus data) {
                if (mCommentBar != null) {
                    mCommentBar.onReviewSuccess(activity, finalText, data.id);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (mCommentBar != null) {
                    mCommentBar.onReviewFailure(activity, finalText, errorCode);
                }
            }
        });
    }

    /**
     * Scans every topic range that parseTopics finds in the text, unwraps each one and compares it
     * with this fragment's topic. If any range matches, the text is returned unchanged; if none
     * does, or parseTopics returns null, wrapTopic(topic) is prepended. This means a user who
     * already typed the topic does not get it twice.
     */
    private String withTopicPrefix(String text) {
        boolean prefixed = false;
        ArrayList<TopicAttacher.Range> ranges = TopicAttacher.parseTopics(text);
        for (int i = 0, count = ranges == null ? 0 : ranges.size(); i < count; i++) {
            TopicAttacher.Range range = ranges.get(i);
            String foundContent = text.substring(range.start, range.end);
            String foundTopic = TopicAttacher.unwrapTopic(foundContent);
            if (foundTopic.equals(topic)) {
                prefixed = true;
                break;
            }
        }

        if (!prefixed) {
            text = TopicAttacher.wrapTopic(topic) + text;
        }

        return text;
    }

    @Override
    protected void onBeforeBindReview(ReviewListItemView reviewView, Review review, int position) {
        // Every review row in this list is told to show its target.
        reviewView.setShowTarget(true);
    }

}
