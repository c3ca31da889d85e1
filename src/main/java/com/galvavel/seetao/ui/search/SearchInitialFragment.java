/*
 * Shows the start of a search: a list whose headers are the hot search words (only when there are
 * some) and a spacer, followed by the user's past searches and a clear-history button row. Past
 * searches are read off the main thread through tasks run by historyDao's executeTask, and the
 * result is stored in the shared history field that the adapter reads. Clearing the history also
 * runs as a task, and on success it empties that same list. Clicking a hot word or a history row
 * passes the word to the inherited search method. onDestroyView nulls the adapter so that a late
 * query result does not notify a detached list.
 */
package com.galvavel.seetao.ui.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.model.db.SearchHistoryDao;
import com.galvavel.seetao.model.loaders.SearchLoader;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.views.SearchHotWordsView;

import java.util.ArrayList;

public class SearchInitialFragment extends BaseFragment {

    /**
     * View types of the adapter: one per history entry, plus a single footer row placed after
     * them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Null until the first history query returns; getCount treats null as empty.
     */
    ArrayList<SearchHistoryDao.SearchHistory> history;
    SearchHistoryDao historyDao;

    SearchHistoryAdapter adapter;

    @InjectView(R.id.list_view) ListView mListView;

    public SearchInitialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView starts the history query.
        historyDao = new SearchHistoryDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_initial, container, false);
        ButterKnife.inject(this, view);

        // setupList needs mListView, so it must run after ButterKnife.inject.
        setupList();

        // Load hot search words here
        SearchLoader.refreshHotWords();

        return view;
    }

    void setupList() {
        // Hot search words as list header
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_search_initial, mListView, false);
        SearchHotWordsView hotwordsView = ButterKnife.findById(header, R.id.hotwords);
        hotwordsView.setSearchHotWordsListener(new SearchHotWordsView.SearchHotWordsClickListener() {
            @Override
            public void onWordClick(String words) {
                search(words);
            }
        });
        // The words are read here, before refreshHotWords runs in onCreateView, so the header
        // shows whatever SearchLoader already holds.
        ArrayList<String> hotWords = SearchLoader.getHotWords();
        hotwordsView.setHotWords(hotWords);
        // The hot-word header is added only when there is at least one word, while the spacer
        // below is always added.
        if (hotWords != null && hotWords.size() > 0) {
            mListView.addHeaderView(header);
        }

        // Add space between search words and search history list
        int spaceHeight = getResources().getDimensionPixelSize(R.dimen.large_margin);
        mListView.addHeaderView(ViewHelper.createSpacerView(getActivity(), spaceHeight));

        // Headers are added before the adapter is set.
        adapter = new SearchHistoryAdapter();
        mListView.setAdapter(adapter);

        // The query starts only after the adapter exists, so applyHistory has something to notify.
        startHistoryQuery();
    }

    void startHistoryQuery() {
        // queryAll runs in doInBackground, and applyHistory runs in onPostExecute on the UI
        // thread, so history is only written on the UI thread.
        AsyncTask<Object, Void, ArrayList<SearchHistoryDao.SearchHistory>> historyTask = new AsyncTask<Object, Void, ArrayList<SearchHistoryDao.SearchHistory>>() {
            @Override
            protected ArrayList<SearchHistoryDao.SearchHistory> doInBackground(Object... params) {
                return queryHistory(params);
            }

            @Override
            protected void onPostExecute(ArrayList<SearchHistoryDao.SearchHistory> result) {
                applyHistory(result);
            }

            protected ArrayList<SearchHistoryDao.SearchHistory> queryHistory(Object... params) {
                return historyDao.queryAll();
            }

            protected void applyHistory(ArrayList<SearchHistoryDao.SearchHistory> result) {
                // Replaces the whole list rather than merging it, so a repeated query never
                // duplicates entries.
                history = result;
                // The adapter is dropped once the view has been destroyed
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        historyDao.executeTask(historyTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // applyHistory checks for null, so a query that finishes after the view is gone still
        // stores history but touches no views.
        adapter = null;
    }

    public class SearchHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row is reserved for the clear button. For example, 3 entries give 4 rows
            // (positions 0 to 2 are history and 3 is the footer), while 0 entries give 0 rows, so
            // no lone footer is shown.
            int count = history == null ? 0 : history.size();
            count = count != 0 ? count + 1 : 0;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // The footer position, equal to history.size(), has no data item and returns null.
            return position < history.size() ? history.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because there are two view types, a recycled convertView always comes from the same
            // layout as the row type requested.
            int type = getItemViewType(position);
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (type == TYPE_ITEM) {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.listitem_search_history, parent, false);
                }
                else {
                    view = convertView;
                }

                // Item title
                TextView title = (TextView) view.findViewById(R.id.list_item_title);
                // For TYPE_ITEM the position is below history.size(), so this get is within range.
                final String word = history.get(position).word;
                title.setText(word);

                // Select background
                if (position == 0) {
                    title.setBackgroundResource(R.drawable.sel_gray_list_top);
                }
                else {
                    title.setBackgroundResource(R.drawable.sel_gray_list_mid);
                }

                // Add click action to title
                // If convertView is not null, reset the click listener
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search(word);
                    }
                });
            }
            else {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.view_list_footer_button, parent, false);
                }
                else {
                    view = convertView;
                }

                // Footer, or clear history button
                TextView button = (TextView) view.findViewById(R.id.title);
                button.setText(R.string.clear_search_history);
                button.setBackgroundResource(R.drawable.sel_gray_list_bottom);

                // Reset click listener
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task is made on each click because an AsyncTask instance can
                        // execute only once.
                        ClearHistoryTask historyTask = new ClearHistoryTask();
                        historyDao.executeTask(historyTask);
                    }
                });
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two TYPE_ constants returned by getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < history.size() ? TYPE_ITEM : TYPE_FOOTER;
        }

        class ClearHistoryTask extends AsyncTask<Object, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Object... params) {
                return clearHistory(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showClearResult(result);
            }

            protected Boolean clearHistory(Object... params) {
                int deleted = historyDao.deleteAll();
                // Any non-negative delete count counts as success, including 0 rows deleted.
                return deleted >= 0;
            }

            protected void showClearResult(Boolean result) {
                FragmentActivity activity = getActivity();
                // With no activity the fragment is detached, so there is no toast and the list is
                // left untouched.
                if (result && activity != null) {
                    Toast.makeText(activity, R.string.clear_search_history_ok, Toast.LENGTH_SHORT).show();

                    // Emptying the list drops getCount to 0, which also removes the clear button
                    // row.
                    history.clear();
                    notifyDataSetChanged();
                }
            }
        }
    }
}
