/*
 * Runs the search page: a search bar on top and one child fragment below it, which switchPage
 * replaces with the initial, recommendations or results page. The page is opened through launch,
 * which stores the input and the showResult flag as arguments, and onCreateView runs a search at
 * once when both are set. Typing moves to the recommendations page and forwards the text to it,
 * and clearing the bar returns to the initial page. Submitting calls search, which shows progress,
 * loads results with SearchLoader, switches to the results page and records the query in history.
 * The settingText flag keeps search's own update of the bar from being taken as typing.
 */
package com.galvavel.seetao.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.db.SearchHistoryDao;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.SearchLoader;
import com.galvavel.seetao.ui.widgets.ProgressView;
import com.galvavel.seetao.ui.widgets.STEditText;

/**
 * Fragment that displays the search body
 */
public class SearchPageFragment extends PageFragment {

    /**
     * Argument keys written by launch and read back in onCreate.
     */
    private static final String KEY_INPUT = "KeyInput";
    private static final String KEY_SHOW_RESULT = "KeyShowResult";

    public static void show(Context context) {
        // Opens the page with no input, so only the initial page is shown.
        launch(context, null, false);
    }

    public static void showWithInput(Context context, String input) {
        launch(context, input, true);
    }

    public static void launch(Context context, String input, boolean showResult) {
        Bundle args = new Bundle();
        args.putString(KEY_INPUT, input);
        args.putBoolean(KEY_SHOW_RESULT, showResult);

        SearchPageFragment newPage = new SearchPageFragment();
        newPage.setArguments(args);
        // The new page is pushed through Navigation using the given context.
        Navigation.pushFragment(context, newPage);
    }

    /**
     * Only the recommendations page gets a tag, so pushRecommendQuery can find it by that tag.
     */
    private static final String TAG_RECOMMENDS = "SearchRecommends";

    /**
     * Page indexes stored in currentPage and passed to switchPage.
     */
    private static final int TYPE_INITIAL = 0;
    private static final int TYPE_RECOMMENDS = 1;
    private static final int TYPE_RESULT = 2;

    @InjectView(R.id.search_bar) STEditText mSTEditText;

    private String input;
    private boolean showResult;

    private int currentPage;

    private SearchLoader searchLoader;
    /**
     * Set by the search callback, then passed to SearchResultFragment when switchPage builds the
     * results page.
     */
    SearchLoader.SearchResult searchResult;

    SearchHistoryDao historyDao;

    // Set while the search bar text is changed from code
    boolean settingText = false;

    public SearchPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        input = args.getString(KEY_INPUT, null);
        showResult = args.getBoolean(KEY_SHOW_RESULT, false);

        currentPage = TYPE_INITIAL;
        // An empty input cancels showResult. For example, showWithInput(context, "") opens the
        // plain initial page.
        if (input == null || input.length() == 0) {
            showResult = false;
        }

        historyDao = new SearchHistoryDao();
        searchLoader = new SearchLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.inject(this, view);

        // Clear the search bar's focus when touching outside of it
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mSTEditText != null && mSTEditText.hasFocus()) {
                        mSTEditText.clearFocus();
                    }
                }
                // Returning true consumes every touch on the background.
                return true;
            }
        });

        mSTEditText.setupSearchStyle();
        mSTEditText.getEditText().setHint(R.string.search_hint);
        mSTEditText.setEditTextListener(new STEditText.EditTextListener() {
            @Override
            public void onTextChanged(String text) {
                // Text set by search itself is ignored here, so it does not open the
                // recommendations page.
                if (!settingText) {
                    onInputChanged(text);
                }
            }

            @Override
            public void onTextCleared() {
                switchPage(TYPE_INITIAL);
            }

            @Override
            public void onSearchSubmit(String text) {
                search(text);
            }
        });

        // Set child fragment
        switchPage(currentPage);

        // Show search result if needed
        if (input != null && input.length() > 0 && showResult) {
            search(input);
            // Cleared so that recreating the view does not run the same search again.
            showResult = false;

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSTEditText.clearFocus();
                }
            }, 100);
        }

        return view;
    }

    void onInputChanged(final String text) {
        // On the first change the recommendations fragment is only being added, so the text is
        // pushed after a 100 ms delay. It is pushed only if the bar still holds the same text.
        if (currentPage != TYPE_RECOMMENDS) {
            // Switch to recommend page
            switchPage(TYPE_RECOMMENDS);

            // Push query after page created
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (text.equals(mSTEditText.getText())) {
                        pushRecommendQuery(text);
                    }
                }
            }, 100);
        }
        else {
            // Push query now
            pushRecommendQuery(text);
        }
    }

    void pushRecommendQuery(String query) {
        // Returns null when the recommendations fragment is not attached yet or another page is
        // shown, and then the query is dropped.
        SearchRecommendsFragment recommendFragment = (SearchRecommendsFragment) getChildFragmentManager().findFragmentByTag(TAG_RECOMMENDS);
        if (recommendFragment != null) {
            recommendFragment.setQuery(query);
        }
    }

    public void switchPage(int pageIndex) {
        // Each call creates a new child fragment, even when the page index is unchanged.
        currentPage = pageIndex;

        BaseFragment fragment = null;
        String tag = null;
        if (pageIndex == TYPE_INITIAL) {
            fragment = new SearchInitialFragment();
            tag = null;
        }
        else if (pageIndex == TYPE_RECOMMENDS) {
            fragment = new SearchRecommendsFragment();
            tag = TAG_RECOMMENDS;
        }
        else if (pageIndex == TYPE_RESULT) {
            fragment = SearchResultFragment.newInstance(mSTEditText.getText(), searchResult);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.search_container, fragment, tag);
        // A search result can arrive after the state is saved; the page shows it on return.
        transaction.commitAllowingStateLoss();
    }

    // Search with the given input
    @Override
    public boolean search(String input) {
        // Check input text
        final String query;
        if (input != null && input.trim().length() != 0) {
            // Leading and trailing spaces are removed, so "  shoes " becomes "shoes", while input
            // made only of spaces returns false.
            query = input.trim();
        }
        else {
            return false;
        }

        // mSTEditText is null until onCreateView injects it; in that case nothing is searched and
        // false is returned.
        if (mSTEditText != null) {
            // Update widget
            mSTEditText.clearFocus();

            // The flag is set around setEditText so the listener's onTextChanged skips
            // onInputChanged.
            settingText = true;
            mSTEditText.setEditText(query);
            settingText = false;

            // Show progress
            final FragmentActivity activity = getActivity();
            ProgressView.show(activity, true);

            searchLoader.search(input, new Loader.Listener<SearchLoader.SearchResult>() {
                @Override
                public void onResult(SearchLoader.SearchResult result) {
                    ProgressView.hide(activity);
                    searchResult = result;
                    // The result is always stored, but the page switches only while isAlive()
                    // holds.
                    if (isAlive()) {
                        switchPage(TYPE_RESULT);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    ProgressView.hide(activity);
                    searchResult = null;

                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });

            // Save query to history database
            SearchHistoryDao.execute(new Runnable() {
                @Override
                public void run() {
                    historyDao.insert(query);
                }
            });
            return true;
        }
        else {
            return false;
        }
    }
}
