/*
 * Shows search recommendations for the text being typed: the query itself, remote suggestions and
 * matching past searches. setQuery trims the text, rebuilds the list at once and schedules a
 * delayed suggestion request. Search history is read on a background task each time the view is
 * created. Both async results are stored in fields and then call refreshItems, which rebuilds the
 * shared items list that the inner adapter renders. Tapping a row passes its text to search.
 */
package com.galvavel.seetao.ui.search;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.model.db.SearchHistoryDao;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.SearchLoader;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;

import java.util.ArrayList;

public class SearchRecommendsFragment extends BaseFragment {

    /**
     * Row kinds used by the adapter to pick the row icon: the search icon for suggestions, the
     * clock icon for history.
     */
    static final int TYPE_HISTORY = 0;
    static final int TYPE_SUGGESTION = 1;

    @InjectView(R.id.list_view)
    ListView mListView;

    SearchHistoryDao historyDao;
    SearchLoader searchLoader;

    /**
     * Rebuilt in place by refreshItems and read directly by the adapter, so the adapter never
     * needs a new list.
     */
    ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
    RecommendsAdapter adapter;
    String query;

    /**
     * Stays null until the background history query finishes, so refreshItems must tolerate it
     * being missing.
     */
    ArrayList<SearchHistoryDao.SearchHistory> history;
    /**
     * Never reassigned, only cleared and refilled, so it stays non-null for the contains check in
     * refreshItems.
     */
    ArrayList<String> suggestions = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView, so they survive view recreation and are built
        // once per fragment instance.
        historyDao = new SearchHistoryDao();
        searchLoader = new SearchLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_recommends, container, false);
        ButterKnife.inject(this, view);
        setupList();
        startHistoryQuery();
        return view;
    }

    void setupList() {
        int margin = getResources().getDimensionPixelSize(R.dimen.large_margin);
        // The spacer header shifts the rows down by the large margin without being part of the
        // adapter's data.
        mListView.addHeaderView(ViewHelper.createSpacerView(getActivity(), margin));

        adapter = new RecommendsAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the adapter makes refreshItems skip notifyDataSetChanged once the view is gone,
        // even if a late async result arrives.
        adapter = null;
    }

    void startHistoryQuery() {
        AsyncTask<Object, Void, ArrayList<SearchHistoryDao.SearchHistory>> task = new AsyncTask<Object, Void, ArrayList<SearchHistoryDao.SearchHistory>>() {
            @Override
            protected ArrayList<SearchHistoryDao.SearchHistory> doInBackground(Object... params) {
                return loadHistory(params);
            }

            @Override
            protected void onPostExecute(ArrayList<SearchHistoryDao.SearchHistory> items) {
                setHistory(items);
            }

            protected ArrayList<SearchHistoryDao.SearchHistory> loadHistory(Object... params) {
                return historyDao.queryAll();
            }

            protected void setHistory(ArrayList<SearchHistoryDao.SearchHistory> items) {
                SearchRecommendsFragment.this.history = items;
                SearchRecommendsFragment.this.refreshItems();
            }
        };

        SearchHistoryDao.executeTask(task);
    }

    Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the query at run time, so a delayed run uses the latest text rather than the
            // text from when it was scheduled.
            final String query = SearchRecommendsFragment.this.query;
           if (!TextUtils.isEmpty(query)) {
                searchLoader.loadSuggestions(query, new Loader.Listener<ArrayList<String>>() {
                    @Override
                    public void onResult(ArrayList<String> result) {
                        // Drops stale replies: if "sh" was requested but the query is now "sho",
                        // the "sh" result is ignored.
                        if (query.equals(SearchRecommendsFragment.this.query)) {
                            setSuggestions(result);
                        }
                    }

                    @Override
                    public void onError(int error) {

                    }
                });
            }
        }
    };

    public void setQuery(String newQuery) {
        // Trimmed, so "  shoe " and "shoe" count as the same query for matching and highlighting.
        query = newQuery.trim();

        scheduleQuery();
        // Refreshes immediately with the old suggestions, so the typed text appears as the first
        // row before the delayed request returns.
        refreshItems();
    }

    void refreshItems() {
        // An empty query leaves the list empty.
        items.clear();

       // Order is the query itself, then suggestions, then history. With query "shoe", suggestions
       // ["shoe","shoes"] and history ["red shoes","shoes","boots"], the rows are shoe, shoes, red
       // shoes: the duplicate "shoe" suggestion is skipped, history "shoes" is already a
       // suggestion, and "boots" does not contain the query.
       if (!TextUtils.isEmpty(query)) {
            RecommendItem item = new RecommendItem();
            item.type = TYPE_SUGGESTION;
            item.text = query;
            items.add(item);

            if (suggestions != null && suggestions.size() > 0) {
                int count = suggestions.size();
                for (int i = 0; i < count; i++) {
                    String text = suggestions.get(i);
                    if (!text.equals(query)) {
                        item = new RecommendItem();
                        item.text = text;
                        item.type = TYPE_SUGGESTION;
                        items.add(item);
                    }
                }
            }

            if (history != null && history.size() > 0) {
                int count = history.size();
                for (int i = 0; i < count; i++) {
                    SearchHistoryDao.SearchHistory searchHistory = history.get(i);
                    // A history word is kept only if it contains the query as a case-sensitive
                    // substring and does not duplicate the query row or a suggestion row.
                    if (!searchHistory.word.equals(query) && !suggestions.contains(searchHistory.word) && searchHistory.word.contains(query)) {
                        item = new RecommendItem();
                        item.text = searchHistory.word;
                        item.type = TYPE_HISTORY;
                        items.add(item);
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void setSuggestions(ArrayList<String> newSuggestions) {
        suggestions.clear();
        // Copies into the existing list instead of replacing it, keeping the field non-null.
        suggestions.addAll(newSuggestions);

        refreshItems();
    }

    // Debounces suggestion requests while the query keeps changing.
    void scheduleQuery() {
        removeCallback(queryRunnable);
        // Removing the pending run before posting keeps at most one queued, so a burst of setQuery
        // calls leads to a single request for the latest query.
        postDelayed(queryRunnable, 500);
    }

    /**
     * One display row: its text and whether it came from suggestions or history.
     */
    static class RecommendItem {
        int type;
        String text;
    }

    class RecommendsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list is rebuilt wholesale on every refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.listitem_search_history, parent, false);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.list_item_title);
            final RecommendItem item = items.get(position);
            titleView.setText(highlightMatch(item.text));

            // The background gives the list rounded group styling: one row uses the single shape;
            // otherwise the first row gets the top shape, the last gets the bottom shape and the
            // rest get the middle shape.
            int count = getCount();
            if (count == 1) {
                titleView.setBackgroundResource(R.drawable.sel_gray_list_single);
            }
            else {
                if (position == 0) {
                    titleView.setBackgroundResource(R.drawable.sel_gray_list_top);
                }
                else if (position == count - 1) {
                    titleView.setBackgroundResource(R.drawable.sel_gray_list_bottom);
                }
                else {
                    titleView.setBackgroundResource(R.drawable.sel_gray_list_mid);
                }
            }

            View divider = convertView.findViewById(R.id.divider);
            // The last row hides its divider. INVISIBLE keeps the row height the same as the other
            // rows.
            if (position == count - 1) {
                divider.setVisibility(View.INVISIBLE);
            }
            else {
                divider.setVisibility(View.VISIBLE);
            }

            int icon = item.type == TYPE_SUGGESTION ? R.drawable.ic_search_gray_small : R.drawable.ic_clock_medium;
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

            // A new listener is set on every bind because recycled views would otherwise keep the
            // previous item's text.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(item.text);
                }
            });

            return convertView;
        }

        /**
         * Bolds only the first occurrence of the query. For "red shoes" with query "shoe", indexOf
         * gives 4, so characters 4 to 8 are bold. Text without a match is returned as an unstyled
         * Spannable.
         */
        CharSequence highlightMatch(String string) {
            CharSequence suggestion = string;
            if (!TextUtils.isEmpty(query)) {
                Spannable s = new SpannableString(string);

                int index = string.indexOf(query);
                if (index >= 0)
                    s.setSpan(new StyleSpan(Typeface.BOLD), index, index + query.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                suggestion = s;
            }
            return suggestion;
        }
    }
}
