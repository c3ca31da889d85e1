/*
 * Shows a three-row scan settings list: a history entry, a sound-effect switch and a help entry
 * about shaking. The inner adapter builds each row by its position. The item click listener opens
 * the history page or the instruction page by pushing a new fragment. The switch row is not
 * clickable; instead, toggling it writes the shake sound setting.
 */
package com.galvavel.seetao.ui.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.widgets.SwitchView;

public class ScanSettingsPageFragment extends PageFragment {

    /**
     * Row positions shared by the adapter and the click listener; they must match getCount's three
     * rows in this order.
     */
    static final int ITEM_HISTORY = 0;
    static final int ITEM_SOUND_EFFECT = 1;
    static final int ITEM_SHAKE_HELP = 2;


    @InjectView(R.id.list_view)
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_settings, container, false);

        ButterKnife.inject(this, v);
        setupListView();

        return v;
    }

    void setupListView() {
        mListView.setAdapter(new ListAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ITEM_SOUND_EFFECT has no branch here, because its row is disabled in the adapter
                // and its switch handles input.
                if (position == ITEM_SHAKE_HELP) {
                    ScanInstructionPageFragment fragment = new ScanInstructionPageFragment();
                    Navigation.pushFragment(getActivity(), fragment);
                } else if (position == ITEM_HISTORY) {
                    ScanHistoryPageFragment fragment = new ScanHistoryPageFragment();
                    Navigation.pushFragment(getActivity(), fragment);
                }
            }
        });
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Disables the sound effect row at position 1, so tapping it reaches no item click.
         */
        @Override
        public boolean isEnabled(int position) {
            return position != 1;
        }

        /**
         * Inflates a new row on every call instead of reusing the passed view, since the rows use
         * two layouts and the adapter declares no separate view types.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (position == ITEM_HISTORY) {
                view = inflater.inflate(R.layout.listitem_settings, parent, false);
                TextView tvTitle = ButterKnife.findById(view, R.id.list_item_title);
                tvTitle.setText(R.string.scan_result_history);
            } else if (position == ITEM_SOUND_EFFECT) {
                view = inflater.inflate(R.layout.listitem_settings_switch, parent, false);
                TextView tvTitle = ButterKnife.findById(view, R.id.list_item_title);
                tvTitle.setText(R.string.sound_effect);

                SwitchView switchView = ButterKnife.findById(view, R.id.switch_view);
                // The switch starts from the stored shake sound setting, and each change is
                // written back through the Settings instance at once.
                switchView.setChecked(Settings.getInstance(getActivity()).isShakeSoundOn(), false);
                switchView.setOnSwitchValueChangedListener(new SwitchView.OnSwitchValueChangedListener() {
                    @Override
                    public void onValueChanged(boolean isOn) {
                        Settings.getInstance(getActivity()).setShakeSoundOn(isOn);
                    }
                });
            } else {
                // Any position other than 0 and 1, which is ITEM_SHAKE_HELP within the three rows,
                // gets the plain row for the shake help entry.
                view = inflater.inflate(R.layout.listitem_settings, parent, false);
                TextView tvTitle = ButterKnife.findById(view, R.id.list_item_title);
                tvTitle.setText(R.string.what_is_shake_and_shake);
            }

            return view;
        }
    }
}
