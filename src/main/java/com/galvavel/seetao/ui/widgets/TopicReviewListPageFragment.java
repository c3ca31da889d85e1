/*
 * Narrows the review list to one topic. start pushes a page whose arguments hold the topic and its
 * tag text, onCreate reads the topic back, and the title view shows the tag text. Loading and
 * posting go through reviewLoader with the topic, and the results feed the inherited loaded,
 * failed and submitted handlers. Before posting, ensureTopicTag prepends the tag text unless some
 * tag in the review already maps back to the topic. Each list item is set to show its target.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.ui.ReviewListPageFragment;
import com.galvavel.seetao.ui.views.ReviewListItemView;

import java.util.ArrayList;

public class TopicReviewListPageFragment extends ReviewListPageFragment {
    private static final String TOPIC_KEY = "KeyTopic";

    private String topic;

    public static void start(Context context, String topic) {
        Bundle args = new Bundle();
        args.putString(TOPIC_KEY, topic);
        args.putString("KeyPreFilledWord", TopicAttacher.toTagText(topic));

        TopicReviewListPageFragment frag = new TopicReviewListPageFragment();
        frag.setArguments(args);
        Navigation.push(context, frag);
    }

    /**
     * topic is read before super.onCreate, so it is already set for anything that call triggers. A
     * missing topic is only logged and topic stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        topic = args.getString(TOPIC_KEY, null);
        if (topic == null) {
            Log.e("tag", "empty topic!");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView topicView = getTitleView();
        if (topicView != null) {
            topicView.setText(TopicAttacher.toTagText(topic));
        }
    }

    @Override
    protected void loadReviews(final boolean refresh, String cursor, int count) {
        // cursor and count pass through unchanged, and refresh is captured so the result handlers
        // know whether this load was a refresh.
        reviewLoader.loadTopicReviews(topic, new Loader.Listener<ArrayList<Review>>(){
            @Override
            public void onLoaded(ArrayList<Review> reviews) {
                onReviewsLoaded(refresh, reviews);
            }
            @Override
            public void onError(int errorCode) {
                onReviewsLoadFailed(refresh, errorCode);
            }
        }, cursor, count);
    }

    @Override
    protected void submitReview(String review) {
        review = ensureTopicTag(review);

        // review is reassigned, so a final copy is needed for the anonymous listener to capture
        // it. The callbacks then receive this activity and the exact text that was posted, tag
        // included.
        final FragmentActivity activity = getActivity();
        final String newReview = review;
        reviewLoader.postTopicReview(topic, review, new Loader.Listener<Loader.Status>(){
            @Override
            public void onLoaded(Loader.Status data) {
                onReviewSubmitted(activity, newReview);
            }

            @Override
            public void onError(int errorCode) {
                onReviewSubmitFailed(activity, newReview, errorCode);
            }
        });
    }

    /**
     * Compares topics, not raw tag text: each range found is cut out of review and passed through
     * toTopic before equals. A null result from findTags counts as zero tags. For example, with
     * topic x and no tag mapping to x, the result is toTagText(x) followed by the original review.
     */
    private String ensureTopicTag(String review) {
        ArrayList<TopicAttacher.Range> topicTagRanges = TopicAttacher.findTags(review);
        final int tagCount = topicTagRanges == null ? 0 : topicTagRanges.size();
        boolean foundTopicTag = false;
        for (int i = 0; i < tagCount; ++i) {
            TopicAttacher.Range range = topicTagRanges.get(i);
            String tag = review.substring(range.start, range.end);
            tag = TopicAttacher.toTopic(tag);
            if (tag.equals(topic)) {
                foundTopicTag = true;
                break;
            }
        }

        if (!foundTopicTag) {
            // prepend topic tag if not present
            review = TopicAttacher.toTagText(topic) + review;
        }

        return review;
    }

    @Override
    protected void bindReviewItem(ReviewListItemView itemView, Review review, int index) {
        // index and review go unused, and every item gets setShowTarget(true).
        itemView.setShowTarget(true);
    }
}
