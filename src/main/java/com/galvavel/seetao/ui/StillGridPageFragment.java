/*
 * Shows the stills of one program as a grid under the program title, reloadable by
 * pull-to-refresh, and opens a still's detail page on tap. open packs the program id and title
 * into arguments and pushes the fragment; onCreate reads them and starts loading before any view
 * exists. The loaded list and the loading flag live on the fragment, not the view, so onCreateView
 * restores the spinner state and rebinds whatever has already arrived. showStills both stores each
 * result and builds the adapter, and it waits until data and views are both present.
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
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.StillLoader;
import com.galvavel.seetao.ui.adapters.ListGridWrapperAdapter;
import com.galvavel.seetao.ui.base.BaseSwipeRefreshLayout;
import com.galvavel.seetao.ui.widgets.SwipeRefreshLayout;

import java.util.ArrayList;

public class StillGridPageFragment extends PageFragment {
    private static final String KEY_PROGRAM_ID = "KeyProgramId";
    private static final String KEY_PROGRAM_TITLE = "KeyProgramTitle";
    @InjectView(R.id.list_view)
    ListView mListView;

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    private String  programId;
    private String  programTitle;
    /**
     * Last list passed to showStills; null until the first result, and kept across view recreation
     * so onCreateView can rebind it.
     */
    ArrayList<Still> stills = null;
    /**
     * True from the start of loadStills until its result or error arrives; onCreateView reads it
     * so a recreated view shows the spinner for a load still running.
     */
    boolean         loading;

    private StillLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        programId     = bundle.getString(KEY_PROGRAM_ID);
        programTitle  = bundle.getString(KEY_PROGRAM_TITLE);
        loader        = new StillLoader();
        loadStills();
    }

    public static void open(Context context, String id, String title) {
        StillGridPageFragment fragment = new StillGridPageFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PROGRAM_ID, id);
        args.putString(KEY_PROGRAM_TITLE, title);
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    /**
     * Called from onCreate, when no view exists yet, and from pull-to-refresh; the null checks on
     * mSwipeRefresh cover the first case.
     */
    final void loadStills() {
        loading = true;
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(true);
        }

        loader.loadStills(programId, new Loader.Listener<ArrayList<Still>>() {
            @Override
            public void onResult(ArrayList<Still> stills) {
                showStills(stills);
                loading = false;
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(int errorResId) {
                loading = false;
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }
                // The request can finish after the fragment is detached, when there is no activity
                // to show a toast with.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, v);
        mSwipeRefresh.setOnRefreshListener(new BaseSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStills();
            }
        });
        mSwipeRefresh.setRefreshing(loading);
        FragmentActivity activity = getActivity();
        // Empty views as header and footer, added before showStills sets an adapter on the list.
        mListView.addHeaderView(new View(activity));
        mListView.addFooterView(new View(activity));
        showStills(stills);
        return v;
    }

    private void showStills(ArrayList<Still> stills) {
        this.stills = stills;
        // A null or empty result leaves any earlier adapter on screen, though the stored list is
        // still replaced.
        if ((this.stills == null) || (this.stills.size() == 0)) {
            return;
        }
        // A result that arrives before onCreateView is only stored here, and is shown when
        // onCreateView calls this again.
        if ((mListView == null) || (mTitleView == null)) {
            return;
        }
        final ArrayList<Still> shownStills = this.stills;
        mTitleView.setText(programTitle);
        ListGridWrapperAdapter wrapperAdapter = new ListGridWrapperAdapter<>(R.layout.listitem_still, 2);
        wrapperAdapter.setItems(this.stills);
        wrapperAdapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ListGridWrapperAdapter adapter, View v, int position) {
                // position indexes the list this adapter was built from; a later reload binds a
                // new adapter.
                Still still = shownStills.get(position);
                StillPageFragment.openStill(getActivity(), still.id);
            }
        });
        mListView.setAdapter(wrapperAdapter);
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        super.goBack();
    }
}
