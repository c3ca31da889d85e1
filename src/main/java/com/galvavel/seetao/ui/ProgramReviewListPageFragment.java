/*
 * Review list page for one program, extending the shared review list with a header that shows hot
 * topics and a review count. `start` packs the program id and input options into the arguments and
 * pushes the fragment. `fetchReviews` loads reviews and topics together. Its listener binds the
 * header only on a refresh and always passes the reviews on to the base `showReviews`. Topic
 * clicks open a topic's own review list.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.model.entities.Topic;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ReviewLoader;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.widgets.TopicAttacher;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;

public class ProgramReviewListPageFragment extends ReviewListPageFragment {

    @InjectView(R.id.hot_topics)
    TextView mHotTopics;

    @InjectView(R.id.user_review_count)
    TextView mUserReviewCount;

    /**
     * The prefilled words are stored only when they are not empty, so the key is absent rather
     * than empty otherwise.
     */
    public static void start(
            Context context,
            String entityId,
            boolean triggerKeyBoard,
            String prefilledWords) {
        Bundle args = new Bundle();
        args.putInt("KeyEntityType", 1);
        args.putString("KeyEntityId", entityId);
        args.putBoolean("KeyTriggerKeyBoard", triggerKeyBoard);
        if (!TextUtils.isEmpty(prefilledWords)) {
            args.putString("KeyPreFilledWord", prefilledWords);
        }
        ProgramReviewListPageFragment fragment = new ProgramReviewListPageFragment();
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    protected void onPrepareListView(ListView list) {
        // The header layout is inflated with the list as parent for its layout params but is not
        // attached by inflate, because the false flag leaves adding it to addHeaderView.
        list.addHeaderView(
                LayoutInflater.from(list.getContext()).inflate(R.layout.header_program_review_list, list, false),
                null,
                false
        );
    }

    @Override
    protected void fetchReviews(final boolean isRefresh, String reviewId, int count) {
        // isRefresh is captured in the listener so onResult knows whether to rebind the header.
        loader.loadProgramReviewsAndTopics(entityId, new ReviewsAndTopicsLoadListener(this, isRefresh), reviewId, count);
    }

    /**
     * A null result changes nothing here. A negative reviewCount leaves the count view as it was,
     * and the title is replaced only by a non-empty programTitle.
     */
    void bindReviewAndTopic(boolean isMore, ReviewLoader.ProgramReviewAndTopic result) {
        if (result != null) {
            bindHotTopics(result.topics);
        }
        if (result != null && result.reviewCount >= 0 && mUserReviewCount != null) {
            mUserReviewCount.setVisibility(View.VISIBLE);
            String reviewCount = String.format(
                    getActivity().getString(R.string.user_review_count_format),
                    AppUtils.formatCount(result.reviewCount)
            );
            mUserReviewCount.setText(reviewCount);
        }
        // getTitleView may return null, so the title update is skipped in that case.
        TextView mTitle = getTitleView();
        if (result != null && mTitle != null && result.programTitle != null && result.programTitle.length() > 0) {
            mTitle.setText(result.programTitle);
        }
    }

    /**
     * Null or empty topics hide the header line. Otherwise the topic text is built and a new
     * TopicAttacher makes each topic in it clickable.
     */
    private void bindHotTopics(final ArrayList<Topic> topics) {
        if (mHotTopics != null) {
            if (topics == null || topics.size() == 0) {
                mHotTopics.setVisibility(View.GONE);
            } else {
                mHotTopics.setVisibility(View.VISIBLE);
                String topicText = TopicAttacher.buildTopicText(topics, null);
                mHotTopics.setText(topicText);
                new TopicAttacher(mHotTopics).setOnTopicClickListener(new HotTopicClickListener(this));
            }
        }
    }

    static class ReviewsAndTopicsLoadListener implements Loader.Listener<ReviewLoader.ProgramReviewAndTopic> {
        final ProgramReviewListPageFragment fragment;
        final boolean refresh;

        ReviewsAndTopicsLoadListener(ProgramReviewListPageFragment fragment, boolean refresh) {
            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public void onResult(ReviewLoader.ProgramReviewAndTopic result) {
            // Only a refresh updates the header; later pages just append reviews through
            // showReviews.
            if (refresh) {
                fragment.bindReviewAndTopic(refresh, result);
            }
            fragment.showReviews(refresh, result.reviews);
        }

        @Override
        public void onError(int errorId) {
            // The refresh flag is handed to the base class, which decides how to report the error.
            fragment.onLoadError(refresh, errorId);
        }
    }

    static class HotTopicClickListener implements TopicAttacher.OnTopicClickListener {
        final ProgramReviewListPageFragment fragment;

        HotTopicClickListener(ProgramReviewListPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTopicClick(String text) {
            // The clicked text is unwrapped to the bare topic before it is used to open that
            // topic's review list.
            String topic = TopicAttacher.unwrapTopic(text);
            TopicReviewListPageFragment.open(fragment.getActivity(), topic);
        }
    }
}
