package com.galvavel.seetao.ui;

import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ReviewLoader;

/**
 * Listener for one fetch. Whether it is a refresh is fixed when it is created.
 */
class ProgramReviewListPageFragment$1 implements Loader.Listener<ReviewLoader.ProgramReviewAndTopic> {
    final ProgramReviewListPageFragment fragment;
    final boolean refresh;

    ProgramReviewListPageFragment$1(ProgramReviewListPageFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onResult(ReviewLoader.ProgramReviewAndTopic result) {
        // Header data is rebound only on a refresh. Later pages only add reviews.
        if (refresh) {
            fragment.bindReviewAndTopic(refresh, result);
        }
        fragment.showReviews(refresh, result.reviews);
    }

    @Override
    public void onError(int errorId) {
        fragment.onLoadError(refresh, errorId);
    }
}
