/*
 * Shows a paged list of reviews for one entity, identified by id and type, above a comment bar for
 * writing a new one. onCreate reads the arguments set by start and begins loading the first page
 * before any view exists, and onCreateView then builds the list and the comment bar. loadReviews
 * picks the cursor, fetchReviews asks ReviewLoader for up to PAGE_SIZE reviews, and showReviews or
 * onLoadError update the adapter and the list's loading state. Subclasses can change fetching,
 * list setup and item binding through the protected hooks.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ReviewLoader;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.views.CommentBarView;
import com.galvavel.seetao.ui.views.ReviewListItemView;
import com.galvavel.seetao.utils.UIUtils;

import java.util.ArrayList;

public class ReviewListPageFragment extends PageFragment {
    protected static final String ENTITY_ID_KEY = "KeyEntityId";
    protected static final String ENTITY_TYPE_KEY = "KeyEntityType";
    protected static final String TRIGGER_KEYBOARD_KEY = "KeyTriggerKeyBoard";
    protected static final String PRE_FILLED_WORD_KEY = "KeyPreFilledWord";

    /**
     * Page length requested per load; a response this long or longer signals that more pages may
     * exist.
     */
    protected static final int PAGE_SIZE = 20;
    protected String entityId;
    protected int entityType;
    protected ReviewLoader loader;

    boolean triggerKeyBoard = false;
    // If not set, the key would not exist in bundle
    private String preFilledWord;

    @InjectView(R.id.list_view)
    ListView mListView;
    @InjectView(R.id.list_container)
    ListContainer mListContainer;
    @InjectView(R.id.edit_text)
    EditText mEditText;
    @InjectView(R.id.comment_bar)
    CommentBarView mCommentBar;

    SimpleListAdapter<ReviewListItemView, Review> adapter;

    public ReviewListPageFragment() {
        setRetainState(true);
    }

    public static void start(Context context, String entityId, int entityType) {
        start(context, entityId, entityType, false, null);
    }

    public static void start(Context context, String entityId, int entityType, boolean triggerKeyBoard) {
        start(context, entityId, entityType, triggerKeyBoard, null);
    }

    /**
     * The pre-filled word is only put into the bundle when non-null, so onCreate falls back to
     * null for it.
     */
    public static void start(Context context, String entityId, int entityType, boolean triggerKeyBoard, String preFilledWord) {
        Bundle arguments = new Bundle();
        arguments.putString(ENTITY_ID_KEY, entityId);
        arguments.putInt(ENTITY_TYPE_KEY, entityType);
        arguments.putBoolean(TRIGGER_KEYBOARD_KEY, triggerKeyBoard);
        if (preFilledWord != null) {
            arguments.putString(PRE_FILLED_WORD_KEY, preFilledWord);
        }

        ReviewListPageFragment fragment = new ReviewListPageFragment();
        fragment.setArguments(arguments);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ReviewListAdapter(R.layout.listitem_review);
        loader = new ReviewLoader();
        Bundle arguments = getArguments();
        entityId = arguments.getString(ENTITY_ID_KEY);
        entityType = arguments.getInt(ENTITY_TYPE_KEY);
        triggerKeyBoard = arguments.getBoolean(TRIGGER_KEYBOARD_KEY, false);
        preFilledWord = arguments.getString(PRE_FILLED_WORD_KEY, null);
        // This first load runs before onCreateView, so mEditText and mListView are still null
        // here, which is why loadReviews and showReviews check them.
        loadReviews(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_list, container, false);
        // The list and its container are looked up directly so setupListView can configure them
        // before ButterKnife.inject, which then assigns these two fields again along with
        // mEditText and mCommentBar.
        mListView = (ListView) ButterKnife.findById(view, R.id.list_view);
        mListContainer = (ListContainer) ButterKnife.findById(view, R.id.list_container);
        setupListView();

        ButterKnife.inject(this, view);
        // The comment bar steps must follow inject because they use mEditText and mCommentBar.
        setupCommentBar();
        mCommentBar.bindEntity(entityType, entityId, preFilledWord);
        return view;
    }

    private void loadReviews(boolean refresh) {
        if (mEditText != null) {
            mEditText.clearFocus();
        }
        // The cursor is the id of the last loaded review, and a refresh or an empty adapter uses
        // "0" instead; for example, 40 loaded items and a load-more request pass the id of item
        // 39.
        int size = adapter == null ? 0 : adapter.getCount();
        String lastId;
        if (refresh || size == 0) {
            lastId = "0";
        } else {
            lastId = adapter.getItem(size - 1).id;
        }

        // Only mListView is checked, since both list fields are set together in onCreateView.
        if (mListView != null) {
            mListContainer.setRefreshing(true);
            mListView.setLoadingMore(true);
        }
        fetchReviews(refresh, lastId, PAGE_SIZE);
    }

    /**
     * Results arrive through the listener, and refresh is captured so the callback knows whether
     * to replace or append.
     */
    protected void fetchReviews(final boolean refresh, String lastId, int count) {
        loader.loadReviewsOfType(entityType, entityId, new Loader.Listener<ArrayList<Review>>() {
            @Override
            public void onResult(ArrayList<Review> reviewList) {
                showReviews(refresh, reviewList);
            }

            @Override
            public void onError(int reason) {
                onLoadError(refresh, reason);
            }
        }, lastId, count);
    }

    protected void showReviews(boolean refresh, ArrayList<Review> reviewList) {
        if (refresh) {
            adapter.setItems(reviewList);
        } else {
            adapter.appendItems(reviewList);
        }

        if (mListView != null) {
            // A full page means another may follow: 20 results keep load-more on, while 13 results
            // or a null list turn it off.
            boolean hasMore = reviewList == null ? false : reviewList.size() >= PAGE_SIZE;
            mListView.setHasMore(hasMore);
            mListContainer.setRefreshing(false);
        }
    }

    /**
     * The reason code is not used; the list only leaves its loading state.
     */
    protected void onLoadError(boolean refresh, int reason) {
        if (mListView != null) {
            mListView.onLoadMoreFailed();
            mListContainer.setRefreshing(false);
        }
    }

    /**
     * Hook called from setupListView before the footer, listeners and adapter are set; empty by
     * default.
     */
    protected void onPrepareListView(ListView listView) {

    }

    /**
     * Second hook, called right after onPrepareListView with the same list.
     */
    protected void onConfigureListView(ListView listView) {

    }

    private class ReviewListAdapter extends SimpleListAdapter<ReviewListItemView, Review> {

        public ReviewListAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Subclass hooks wrap the base binding, and the item view gets the fragment's adapter
         * before it is bound.
         */
        @Override
        protected void bindItem(ReviewListItemView itemView, Review review, int index) {
            onBeforeBindReview(itemView, review, index);
            itemView.setAdapter(adapter);
            super.bindItem(itemView, review, index);
            onAfterBindReview(itemView, review, index);
        }
    }

    protected void onBeforeBindReview(ReviewListItemView itemView, Review review, int index) {
        // override me
    }

    protected void onAfterBindReview(ReviewListItemView itemView, Review review, int index) {
        // override me
    }

    private void setupListView() {
        FragmentActivity activity = getActivity();
        mListView.enableLoadMoreView();
        onPrepareListView(mListView);
        onConfigureListView(mListView);
        // Spacer footer with the bottom bar height, added with no data and as non-selectable.
        mListView.addFooterView(ViewHelper.createSpacerViewFromResource(activity, R.dimen.bottom_bar_height), null, false);
        mListView.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(View view) {
                loadReviews(false);
            }
        });
        mListView.setOnRefreshListener(new ListView.OnRefreshListener() {
            @Override
            public void onRefresh(View view) {
                loadReviews(true);
            }
        });
        mListView.setAdapter(adapter);

        // The container's own refresh gesture also reloads from the first page.
        mListContainer.setOnRefreshListener(new ListView.OnRefreshListener() {
            @Override
            public void onRefresh(View view) {
                loadReviews(true);
            }
        });
        mListContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list dismisses the keyboard; returning false lets the list
                // still handle the touch for scrolling and clicks.
                UIUtils.hideKeyboard(mEditText);
                mEditText.clearFocus();
                return false;
            }
        });
    }

    private void setupCommentBar() {
        // Keyboard state is applied in a posted runnable rather than immediately, showing it with
        // focus when triggerKeyBoard was requested and hiding it otherwise.
        post(new Runnable() {
            public void run() {
                if (triggerKeyBoard) {
                    mEditText.requestFocus();
                    UIUtils.showKeyboard(mEditText);
                } else {
                    UIUtils.hideKeyboard(mEditText);
                }
            }
        });
        mCommentBar.setReviewPostListener(new CommentBarView.ReviewPostListener() {
            @Override
            public void onReviewPosted() {
                // scroll to top
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms later, so it rechecks mListView and only scrolls when the
                        // adapter has items; meanwhile loadReviews(true) below starts reloading
                        // the first page.
                        if(mListView != null && adapter.getCount() > 0){
                            mListView.setSelection(0);
                        }
                    }
                }, 500L);
                loadReviews(true);
            }
        });
    }
}
