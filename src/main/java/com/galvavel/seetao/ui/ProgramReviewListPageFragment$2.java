package com.galvavel.seetao.ui;

import com.galvavel.seetao.ui.widgets.TopicAttacher;

/**
 * Opens the review list for a topic clicked in the hot topics header.
 */
class ProgramReviewListPageFragment$2 implements TopicAttacher.OnTopicClickListener {
    final ProgramReviewListPageFragment fragment;

    ProgramReviewListPageFragment$2(ProgramReviewListPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTopicClick(String text) {
        // The clicked text is in wrapped form, so it is unwrapped before the topic page opens.
        String topic = TopicAttacher.unwrapTopic(text);
        TopicReviewListPageFragment.open(fragment.getActivity(), topic);
    }
}
