/*
 * Shows the settings page as a list whose rows share positions with the item constants: onCreate
 * picks the row titles, onCreateView binds the views and attaches one adapter, and a single item
 * listener sends each row position to sharing, feedback, rating, cache clearing, about or an
 * address dialog. The titles array is the shared state; the adapter reads it for counts, text and
 * row types, and row 3 is a disabled header drawn with a switch that stores the push-message
 * setting. Sign-out and back are wired through annotated handlers, and both leave the page with
 * goBack.
 */
package com.galvavel.seetao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.web.WebPageFragment;
import com.galvavel.seetao.ui.widgets.SwitchView;

public class SettingsFragment extends PageFragment {

    static final int ACTION_PRIMARY = 0;
    static final int ACTION_SECONDARY = 1;
    static final int ACTION_TERTIARY = 2;

    // Positions of the items in the settings list
    private static final int ITEM_SHARE = ACTION_PRIMARY;
    private static final int ITEM_FEEDBACK = ACTION_SECONDARY;

    /**
     * Each value is a row index into titles; the click switch and the adapter both compare
     * positions against them, so reordering the title array requires changing these too.
     */
    private static final int ITEM_RATE = 2;
    private static final int ITEM_HEADER = 3;
    private static final int ITEM_CLEAR_CACHE = 4;
    private static final int ITEM_ABOUT = 5;
    private static final int ITEM_URL = 6;
    @InjectView(R.id.list_view)
    ListView mListView;
    @InjectView(R.id.btn_sign_out)
    View mSignOut;
    private String[] titles;
    private ListAdapter adapter;

    @OnClick(R.id.back)
    void onBackClick() {
        goBack();
    }

    @OnClick(R.id.btn_sign_out)
    void onLogoutClick() {
        AccountManager.getInstance().signOut(getActivity());
        // INVISIBLE rather than GONE keeps the button's space in the layout while the page is
        // still on screen.
        mSignOut.setVisibility(View.INVISIBLE);
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = getResources().getStringArray(R.array.setting_titles);

        // Outside the test environment only rows 0 to ITEM_ABOUT are kept, e.g. 6 titles, which
        // drops the address row at ITEM_URL; the resource array must then hold at least 6 entries
        // or the copy loop throws.
        if (!Settings.getInstance(getActivity()).isTestEnvironment()) {
            String[] copy = new String[ITEM_ABOUT + 1];
            for (int i = 0; i <= ITEM_ABOUT; i++) copy[i] = titles[i];
            this.titles = copy;
        } else {
            this.titles = titles;
        }

        // Created once per fragment instance and reattached in each onCreateView, so it outlives
        // view recreation.
        adapter = new SettingsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.inject(this, view);

        // Any non-null user counts as signed in; otherwise the button is GONE and takes no space.
        Boolean signedIn = AccountManager.getInstance().getUser() == null ? false : true;
        mSignOut.setVisibility(!signedIn ? View.GONE : View.VISIBLE);

        mListView.setAdapter(adapter);
        setItemClickListener();

        return view;
    }

    private void setItemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FragmentActivity activity = getActivity();
                // The header row at ITEM_HEADER has no case; the adapter also disables it, so the
                // list does not deliver clicks for it.
                switch (position) {
                    case ITEM_SHARE:
                        Socialize.getInstance().shareAppToWeixin(getActivity());
                        Analytics.onEvent(activity, "share_to_wexin");
                        break;
                    case ITEM_FEEDBACK:
                        openFeedback();
                        Analytics.onEventWithLabel(activity, "click_feedback", "list");
                        break;
                    case ITEM_RATE:
                        Analytics.onEventWithLabel(activity, "rate", "list");
                        openMarket();
                        break;
                    case ITEM_ABOUT:
                        Analytics.onEvent(activity, "click_about");
                        openAbout();
                        break;
                    case ITEM_CLEAR_CACHE:
                        Analytics.onEvent(activity, "click_clear_cache");
                        clearCache();
                        break;
                    // Reached only when titles kept the test-environment row.
                    case ITEM_URL:
                        showUrlDialog();
                        break;
                }
            }
        });
    }

    /**
     * Asks for an address and opens it in the in-app browser.
     * The item is only listed in the test environment.
     */
    void showUrlDialog() {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle("请输入网址");
        ab.setIcon(android.R.drawable.ic_dialog_info);

        final EditText text = new EditText(activity);
        // The field starts prefilled; whatever text it holds when confirmed is passed as-is to
        // WebPageFragment.openUrl.
        text.setText("http://www.appsite.example");
        ab.setView(text);

        ab.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebPageFragment.openUrl(activity, text.getText().toString());
                    }
                });

        // A null listener means the negative button just dismisses the dialog.
        ab.setNegativeButton("取消", null);
        ab.create().show();
    }

    final void openFeedback() {
        FeedbackPageFragment f = new FeedbackPageFragment();
        Navigation.pushFragment(getActivity(), f);
    }

    final void openMarket() {
        try {
            // Builds a store link from this app's package name, so it needs an installed app that
            // handles the market scheme.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMarket);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.no_market_tips, Toast.LENGTH_SHORT).show();
        }
    }

    final void openAbout() {
        AboutPageFragment f = new AboutPageFragment();
        // Marks the about page as opened from settings before it is pushed.
        f.setFromSettings(true);
        Navigation.pushFragment(getActivity(), f);
    }

    final void clearCache() {
        // Runs off the main thread because clearing the disk cache touches storage.
        new ClearCacheTask().execute();
    }

    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getActivity(), R.string.clear_cache_progress, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; disk entries are cleared first, then the in-memory cache.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been detached while the task ran, in which case getActivity
            // returns null and no toast is shown.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SettingsAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int position) {
            // Disabling the header keeps it from being clicked or selected.
            return position != ITEM_HEADER;
        }

        @Override
        public int getCount() {
            // Returns 0 before onCreate has set titles.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Type 0 is only the header row; it gets the switch layout, and its switch shows and
            // writes the push-message setting.
            if (type == 0) {
                view = inflater.inflate(R.layout.listitem_settings_switch, parent, false);
                TextView title = ButterKnife.findById(view, R.id.list_item_title);
                title.setText(titles[position]);

                final SwitchView switchView = ButterKnife.findById(view, R.id.switch_view);
                final Settings settings = Settings.getInstance(parent.getContext());
                // Each toggle is written straight to Settings, so there is no separate save step.
                switchView.setOnSwitchValueChangedListener(new SwitchView.OnSwitchValueChangedListener() {
                    @Override
                    public void onValueChanged(boolean isOn) {
                        settings.setPushMsgOn(isOn);
                    }
                });
                switchView.setChecked(settings.isPushMsgOn(), false);
            } else {
                view = inflater.inflate(R.layout.listitem_settings, parent, false);
                TextView title = ButterKnife.findById(view, R.id.list_item_title);
                title.setText(titles[position]);
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, here 0 and 1, since ListView keeps
            // one recycling pool per type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // For example position 3 gives type 0 (switch row) while positions 0 to 2 and 4 to 6
            // give type 1.
            return position == ITEM_HEADER ? 0 : 1;
        }
    }
}
