/*
 * Shows the play items of one program in a list-based grid that supports pull-to-refresh and a
 * back button. start() puts the program id and title into the fragment arguments and pushes the
 * fragment; onCreate reads them and begins loading at once, before any view exists. The loader
 * callback stores the list and calls showItems, which fills the list only when both the list and
 * the list view exist, so onCreateView calls showItems again for a result that came in before the
 * view. The loading flag and the null checks on mSwipeRefresh keep the refresh spinner in step
 * whichever side finishes first.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.PlayItemLoader;
import com.galvavel.seetao.ui.adapters.ListGridWrapperAdapter;
import com.galvavel.seetao.ui.base.BaseSwipeRefreshLayout;
import com.galvavel.seetao.ui.widgets.SwipeRefreshLayout;

import java.util.ArrayList;

public class ItemGridPageFragment extends PageFragment {
    /**
     * Both keys are written by start() and read in onCreate, so the two must stay identical.
     */
    private static final String programIdKey = "KeyProgramId";
    private static final String programTitleKey = "KeyProgramTitle";

    private String programId;
    private String programTitle;

    @InjectView(R.id.list_view)
    ListView mListView;

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * True from loadItems() until either callback runs; onCreateView copies it to the spinner when
     * the view is built after a load has begun.
     */
    boolean loading;

    private PlayItemLoader playItemLoader;

    /**
     * Null until the first successful load; showItems does nothing while it is null, and a failed
     * load leaves the previous list in place.
     */
    ArrayList<PlayItem> playItems = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // If the fragment was not built through start(), getArguments() returns null and this line
        // throws.
        this.programId = arguments.getString(programIdKey);
        this.programTitle = arguments.getString(programTitleKey);

        this.playItemLoader = new PlayItemLoader();
        // mSwipeRefresh is still null at this point, so loadItems() skips the spinner and only
        // sets loading.
        this.loadItems();
    }

    public static void start(Context context, String programId, String programTitle) {
        ItemGridPageFragment fragment = new ItemGridPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(programIdKey, programId);
        arguments.putString(programTitleKey, programTitle);
        fragment.setArguments(arguments);
        Navigation.pushFragment(context, fragment);
    }

    /**
     * Called from onCreate and from pull-to-refresh; each call starts a new request on the same
     * loader.
     */
    final void loadItems() {
        loading = true;
        if (this.mSwipeRefresh != null) {
            this.mSwipeRefresh.setRefreshing(true);
        }

        playItemLoader.loadPlayItems(this.programId, new Loader.Listener<ArrayList<PlayItem>>() {
            @Override
            public void onResult(ArrayList<PlayItem> playItems) {
                ItemGridPageFragment.this.playItems = playItems;
                loading = false;
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }

                showItems(playItems);
            }

            @Override
            public void onError(int errorCode) {
                loading = false;
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }

                // getActivity() is null once the fragment is detached, so the error toast is
                // skipped then.
                if (ItemGridPageFragment.this.getActivity() != null) {
                    Toast.makeText(ItemGridPageFragment.this.getActivity(),
                            R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, view);
        // A pull gesture reloads the program's items through the same path as the first load.
        mSwipeRefresh.setOnRefreshListener(new BaseSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });
        mSwipeRefresh.setRefreshing(loading);

        //set dummy header and footer
        FragmentActivity activity = getActivity();
        // Both views are added before showItems() sets the adapter; older Android versions reject
        // list headers that are added after setAdapter.
        mListView.addHeaderView(new View(activity));
        mListView.addFooterView(new View(activity));

        // Shows the list if it has already loaded; while the load is still running, playItems is
        // null and this does nothing until onResult.
        showItems(this.playItems);
        return view;
    }

    private void showItems(ArrayList<PlayItem> playItems) {
        this.playItems = playItems;
        // mListView is null before onCreateView has run; mTitleView is injected together with it,
        // so it is not checked separately.
        if (playItems != null && mListView != null) {
            mTitleView.setText(this.programTitle);
            int gridCellId = R.layout.view_item_cell;
            // A new adapter is built on each call and given the cell layout and 2, so a refresh
            // replaces the whole grid.
            ListGridWrapperAdapter adapter = new ListGridWrapperAdapter<PlayItem>(
                    gridCellId, 2);
            adapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ListGridWrapperAdapter adapter, View childView, int itemIndex) {
                    // itemIndex is looked up in playItems, the same list that setItems hands to
                    // the adapter below.
                    PlayItemPageFragment.start(getActivity(),
                            ItemGridPageFragment.this.playItems.get(itemIndex).id);
                }
            });

            adapter.setItems(this.playItems);
            mListView.setAdapter(adapter);
        }
    }

    /**
     * The same handler is also attached by the view injector's click listener on R.id.back.
     */
    @OnClick(R.id.back)
    public void onBackClick() {
        super.navigateBack();
    }
}
