/*
 * Shows a program's selections on a pushed page and reports the one the user taps. start
 * serializes the selections to JSON and stores them with the program id in the fragment arguments,
 * and onCreate parses them back. onCreateView binds the views before setupSelectionView builds
 * either a grid or a list. A tap highlights the tapped entry, posts a ProgramSelectionEvent on the
 * event bus and closes the page.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.views.ProgramRichSelectionView;
import com.galvavel.seetao.ui.views.ProgramSimpleSelectionView;

public class ProgramSelectionPageFragment extends PageFragment {
    private static final String PROGRAM_ID_KEY = "KeyProgramId";
    private static final String SELECTIONS_KEY = "KeyProgramSelections";

    private static final Gson GSON = new Gson();

    /**
     * Payload posted when an entry is tapped: the program id the page was started with and the
     * chosen selection object.
     */
    public static class ProgramSelectionEvent {
        public String programId;
        public Program.Selections.Selection selection;
    }

    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.grid_view)
    GridView mGridView;
    @InjectView(R.id.list_container)
    ListContainer mListContainer;
    @InjectView(R.id.list_view)
    com.galvavel.seetao.ui.base.list.ListView mListView;

    Program.Selections selections;
    String programId;

    public ProgramSelectionPageFragment() {
        // Required empty public constructor
    }

    /**
     * Selections are stored as a Gson JSON string because a Bundle has no slot for arbitrary
     * objects; onCreate must read them back under the same keys.
     */
    public static void start(Context context, Program.Selections selections, String programId) {
        Bundle arguments = new Bundle();
        arguments.putString(PROGRAM_ID_KEY, programId);
        arguments.putString(SELECTIONS_KEY, GSON.toJson(selections));

        ProgramSelectionPageFragment fragment = new ProgramSelectionPageFragment();
        fragment.setArguments(arguments);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String selectionsJson = arguments.getString(SELECTIONS_KEY);
        // Gson builds new objects here, so selections is a parsed copy of what start received
        // rather than the caller's instance.
        selections = GSON.fromJson(selectionsJson, Program.Selections.class);
        programId = arguments.getString(PROGRAM_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_selection, container, false);
        // Injection must come before the lines below, which read the bound fields.
        ButterKnife.inject(this, view);

        mTitle.setText(R.string.program_selection);
        mListView.addHeaderView(ViewHelper.createSpacerView(getActivity(), 0));
        mListView.addFooterView(ViewHelper.createSpacerView(getActivity(), 0));
        setupSelectionView();
        return view;
    }

    /**
     * Grid adapter used when isIndexSelection is true; it remembers which position is selected so
     * getView can style that cell differently.
     */
    static class SelectionGridAdapter extends SimpleListAdapter<ProgramSimpleSelectionView, Program.Selections.Selection> {
        private Program.Selections selections;
        private int selectedIndex;

        public SelectionGridAdapter(int layoutResId) {
            super(layoutResId);
        }

        public void setSelections(Program.Selections selections, int selectedIndex) {
            this.selections = selections;
            this.selectedIndex = selectedIndex;
            // With null selections the previous items stay, but the stored fields and the
            // data-changed notification still apply.
            if (selections != null) {
                super.setItems(selections.selections);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            ProgramSimpleSelectionView selectionView =
                    (ProgramSimpleSelectionView) super.getView(position, itemView, parent);
            // The base adapter binds the item in super.getView, and the layout is applied
            // afterwards on every call, reused views included; position 2 with selectedIndex 2
            // gets the selected layout.
            selectionView.applyLayout(selections.isIndexSelection, position == selectedIndex);
            return selectionView;
        }
    }

    static class SelectionListAdapter extends SimpleListAdapter<ProgramRichSelectionView, Program.Selections.Selection> {

        private Program.Selections selections;
        private int selectedIndex;

        public SelectionListAdapter(int layoutResId) {
            super(layoutResId);
        }

        public void setSelections(Program.Selections selections, int selectedIndex) {
            this.selections = selections;
            this.selectedIndex = selectedIndex;
            if (selections != null) {
                super.setItems(selections.selections);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            ProgramRichSelectionView selectionView =
                    (ProgramRichSelectionView) super.getView(position, itemView, parent);
            // Only the row whose position equals selectedIndex is marked rich; every other row is
            // reset, which matters when views are reused.
            selectionView.setRichSelection(position == selectedIndex);
            return selectionView;
        }
    }

    /**
     * Picks the initially highlighted entry, then shows either the grid or the list and wires its
     * click handler.
     */
    void setupSelectionView() {
        // Stays 0 when no entry matches, so the first entry is highlighted by default; e.g. ids
        // [null, "7", "9"] with programId "9" give 2, and with programId "5" give 0.
        int selectedIndex = 0;

        for (int i = 0, size = selections.selections.size(); i < size; i++) {
            Program.Selections.Selection selection = selections.selections.get(i);
            // Entries without a program id are skipped so equals is never called on null.
            if (selection.programId == null) {
                continue;
            }

            if (selection.programId.equals(programId)) {
                selectedIndex = i;
                break;
            }
        }

        // Only one presentation is visible at a time; the list container is hidden together with
        // the list.
        if (selections.isIndexSelection) {
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mListContainer.setVisibility(View.GONE);

            final SelectionGridAdapter adapter = new SelectionGridAdapter(R.layout.view_program_simple_selection);
            adapter.setSelections(selections, selectedIndex);
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid has no header views, so position is already an index into
                    // selections.
                    adapter.setSelections(selections, position);
                    ProgramSelectionEvent event = new ProgramSelectionEvent();
                    event.programId = programId;
                    event.selection = selections.selections.get(position);
                    getEventBus().post(event);
                    closePage();
                }
            });
        } else {
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.VISIBLE);

            final SelectionListAdapter adapter = new SelectionListAdapter(R.layout.view_program_rich_selection);
            adapter.setSelections(selections, selectedIndex);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list's positions count header views, such as the spacer added in
                    // onCreateView; subtracting them maps a tap on position 1 with one header to
                    // selection index 0.
                    int index = position - mListView.getHeaderViewsCount();
                    adapter.setSelections(selections, index);
                    ProgramSelectionEvent event = new ProgramSelectionEvent();
                    event.programId = programId;
                    event.selection = selections.selections.get(index);
                    getEventBus().post(event);
                    closePage();
                }
            });
        }
    }
}
