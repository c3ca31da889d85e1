/*
 * Main screen with four tab pages and a scan button in a bottom bar, built on TabActivity, which
 * creates pages through createPage into top_container. The wanted tab is kept in currentTab: tab
 * clicks set it and show the page at once, while the change-tab broadcast and onNewIntent only
 * record it, and onResume later shows and highlights it. onCreate sets up third-party services,
 * registers two broadcast receivers that onDestroy unregisters, loads the scan status, queues the
 * first-run intro and handles a deep link with a delay. The scan button animates only while the
 * window has focus and the stored scan status is true.
 */
package com.galvavel.seetao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldezo.seetao.ui.SeetaoShakeActivity;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.framework.navigation.TabActivity;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.db.DbHelper;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.SearchLoader;
import com.galvavel.seetao.model.scan.ScanStatusLoader;
import com.galvavel.seetao.ui.me.MePageFragment;
import com.galvavel.seetao.ui.widgets.AlertDialogView;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;
import com.galvavel.seetao.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends TabActivity {
    /**
     * Used both as the broadcast action that the tab receiver listens for and as the intent action
     * that onNewIntent checks; either carries the tab in tabIndexKey.
     */
    public static final String changeTabAction = "com.galvavel.seetao.MainActivity.ChangeTab";
    public static final String tabIndexKey = "KeyTabIndex";

    /**
     * These indices must match the cases in createPage and the button order in highlightTab;
     * tabCount is the exclusive upper bound used in every range check.
     */
    public static final int tabHome = 0;
    public static final int tabDiscover = 1;
    public static final int tabActivity = 2;
    public static final int tabMe = 3;
    public static final int tabCount = 4;

    private static final String firstTimeIntroKey = "HaveShowFirstTimeIntro";

    /**
     * The tab that should be shown; it can differ from getCurrentTab() until onResume shows it.
     */
    private int currentTab = 0;

    /**
     * Clears exitPending after quitDelayMillis, so a later single back press shows the quit toast
     * again instead of leaving.
     */
    private class FinishingTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            MainActivity.this.exitPending = false;
        }
    }

    private boolean exitPending = false;
    /**
     * Example: a first back press at 0 ms shows the toast and a second at 2000 ms quits; if the
     * second comes at 3000 ms, the runnable has already cleared the flag and the toast shows
     * again.
     */
    private static final int quitDelayMillis = 2500;

    private FinishingTimeoutRunnable finishTimeoutTask = new FinishingTimeoutRunnable();

    private BroadcastReceiver broadcastReceiver;

    private ScanStatusChangeBroadcastReceiver scanStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        mScanButton.setImages(R.drawable.ic_phone_medium,
                R.drawable.ic_phone_medium_bg);
        // Matches the initial currentTab of tabHome.
        mHomeButton.setSelected(true);

        initThirdParty();

        this.handleIntent(getIntent());

        this.scanStatusReceiver = new ScanStatusChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Scan status changes arrive on this action; the receiver rechecks the scan button each
        // time.
        filter.addAction("BroadcastScanStatusChange");
        this.registerReceiver(this.scanStatusReceiver,
                filter);
        // The result only updates the stored status; the button itself changes on the next focus
        // change or status broadcast.
        loadScanStatus();

        // ScanPageFragment asks for a tab by this broadcast; onResume then shows it.
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int tabIndex = intent.getIntExtra(tabIndexKey, -1);
                if (tabIndex >= 0 && tabIndex < tabCount) {
                    currentTab = tabIndex;
                }
            }
        };
        this.registerReceiver(this.broadcastReceiver, new IntentFilter(changeTabAction));

        post(new Runnable() {
            @Override
            public void run() {
                showFirstTimeIntro();
            }
        });

        SearchLoader.scheduleHotWordsRefresh();
    }

    /**
     * Shows a full-window overlay only once: the flag is saved as soon as the overlay is added, so
     * it does not show again even if the app closes before it is touched.
     */
    void showFirstTimeIntro() {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(this);
        if (!pref.getBoolean(firstTimeIntroKey, false)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Added to the decor view so the overlay covers the whole window, bottom bar included.
            final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            final View view =
                    inflater.inflate(R.layout.view_firsttime_intro,
                            decorView, false);
            decorView.addView(view);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    view.setVisibility(View.GONE);
                    decorView.removeView(view);
                    // Returning true consumes the touch, so the first touch only dismisses the
                    // overlay and does not reach the views beneath it.
                    return true;
                }
            });

            pref.edit().putBoolean(firstTimeIntroKey, true).commit();
        }
    }

    @InjectView(R.id.tab_home)
    TextView mHomeButton;

    @InjectView(R.id.tab_discover)
    TextView mDiscoverButton;

    @InjectView(R.id.tab_activity)
    TextView mActivityButton;

    @InjectView(R.id.tab_me)
    TextView mMeButton;

    @InjectView(R.id.scan_button)
    ScanAnimateViewV3 mScanButton;

    /**
     * Errors are ignored, so the previously stored scan status stays in effect.
     */
    void loadScanStatus() {
        new ScanStatusLoader().loadScanStatus(
                new Loader.Listener<ScanStatusLoader.ScanStatus>() {
                    @Override
                    public void onResult(ScanStatusLoader.ScanStatus data) {
                        ScanStatusLoader.setScanStatus(MainActivity.this,
                                data.isScanAvailable);
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only 0 to tabCount - 1 selects a tab, because highlightTab uses it as an array index. Any
        // other value, such as -1 when no index was sent, keeps the current tab.
        if (action != null && action.equals(changeTabAction)) {
            int tabIndex =
                    intent.getIntExtra(tabIndexKey, -1);
            if (tabIndex >= 0 && tabIndex < tabCount) {
                currentTab = tabIndex;
            }
        }
        // Runs for every new intent, including change-tab ones; handleDeepLink acts only when the
        // intent carries data.
        handleIntent(intent);
    }

    /**
     * At most one update path runs: a forced update gives an alert that cannot be cancelled, an
     * emergency update gives a cancellable one, and otherwise the normal update check runs.
     */
    private void initThirdParty() {
        MobclickAgent.openActivityDurationTrack(false);
        if (AppUtils.shouldForceUpdate(this)) {
            showAlert(false, R.string.not_supported_version_force_update);
        } else {
            if (AppUtils.shouldEmergencyUpdate(this)) {
                showAlert(true, R.string.emergency_update);
            } else {
                UmengUpdateAgent.update(this);
            }
        }

        FeedbackPageFragment.setupReplyNotification(this);

        Analytics.disableAutoPageTracking(this);
        MobclickAgent.updateOnlineConfig(this);

        // init igetui for push
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    /**
     * Shows a dialog with one OK button that opens a web page in a browser; if no activity can
     * handle the view intent, startActivity throws and a toast is shown instead.
     */
    private void showAlert(boolean cancelable, int titleRes) {
        String title = getString(titleRes);
        int[] titles = {R.string.ok};
        AlertDialogView alert = AlertDialogView.create2(this);
        alert.setCancelable(cancelable);
        alert.setButtonsFromResources(titles);
        alert.setTitle(title);
        alert.setBlurBackground(false);
        alert.setOnButtonClickListener(new AlertDialogView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app.example"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, R.string.no_browser,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.broadcastReceiver != null) {
            this.unregisterReceiver(this.broadcastReceiver);
        }

        if (this.scanStatusReceiver != null) {
            this.unregisterReceiver(this.scanStatusReceiver);
        }
        // enableScanning() undoes the disableScanning() call from updateScanButton, so the
        // unavailable state can be applied again on the next launch.
        ImageLoader.getInstance().clearMemoryCache();
        ScanStatusLoader.enableScanning();
        DbHelper.closeDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the broadcast and onNewIntent paths leave these different, because tab clicks call
        // showTab directly.
        if (this.currentTab != this.getCurrentTab()) {
            this.showTab(this.currentTab);
            highlightTab(currentTab);
        }
        Analytics.onActivityResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus may start the scan animation, and losing it stops the animation.
        updateScanButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onActivityPause(this);
        // Saves the user on every pause, not only when the activity is finishing.
        AccountManager.getInstance().saveUser();
    }

    @Override
    protected PageFragment createPage(int pageIndex) {
        PageFragment fragment = null;
        switch (pageIndex) {
            case tabHome:
                fragment = new HomePageFragment();
                break;

            case tabDiscover:
                fragment = new DiscoverPageFragment();
                break;

            case tabActivity:
                fragment = new ActivityPageFragment();
                break;

            case tabMe:
                fragment = new MePageFragment();
                break;
        }

        return fragment;
    }

    @Override
    protected int getTabCount() {
        return tabCount;
    }

    @Override
    protected int getContainerId() {
        return R.id.top_container;
    }

    @OnClick(R.id.tab_home)
    void onHomeClick() {
        currentTab = tabHome;
        // Every tab handler clears all four buttons before selecting one, so exactly one stays
        // highlighted.
        resetTabSelection();
        this.mHomeButton.setSelected(true);
        showTab(tabHome);
    }

    private void highlightTab(int tabIndex) {
        // Ordered like the tab indices used by createPage
        TextView[] tabs = new TextView[] {
                this.mHomeButton, this.mDiscoverButton,
                this.mActivityButton,
                this.mMeButton
        };
        resetTabSelection();
        // tabIndex must be within 0 to tabCount - 1; both callers that set currentTab check this
        // range first.
        tabs[tabIndex].setSelected(true);
    }

    @OnClick(R.id.tab_discover)
    void onDiscoverClick() {
        currentTab = tabDiscover;
        resetTabSelection();
        this.mDiscoverButton.setSelected(true);
        showTab(tabDiscover);
    }

    public void refreshBottomBarBlur(View view) {
    }

    @OnClick(R.id.scan_button)
    void onScanClick() {
        // Opens the shake screen whatever the current scan status is.
        Intent intent = new Intent(this, SeetaoShakeActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tab_activity)
    void onActivityButtonTapped() {
        currentTab = tabActivity;
        resetTabSelection();
        this.mActivityButton.setSelected(true);
        showTab(tabActivity);
    }

    @OnClick(R.id.tab_me)
    void onMeButtonTapped() {
        currentTab = tabMe;
        resetTabSelection();
        this.mMeButton.setSelected(true);
        showTab(tabMe);
    }

    private void resetTabSelection() {
        this.mHomeButton.setSelected(false);
        this.mDiscoverButton.setSelected(false);
        this.mActivityButton.setSelected(false);
        this.mMeButton.setSelected(false);
    }

    // A second back press within the delay quits
    @Override
    public void onBackPressed() {
        // When there is a page to go back to, back goes to it at once; otherwise a second press
        // within quitDelayMillis passes the event on.
        if (canGoBack() || exitPending) {
            super.onBackPressed();
            this.exitPending = false;
        } else {
            this.exitPending = true;
            Toast.makeText(this,
                    R.string.click_to_quit,
                    Toast.LENGTH_SHORT)
                    .show();

            // Each first press posts another timeout task; whichever one runs first clears the
            // flag.
            this.postDelayed(this.finishTimeoutTask, quitDelayMillis);
        }
    }

    private void handleIntent(final Intent intent) {
        if (intent != null) {
            // The deep link is handled 100 ms later instead of during onCreate or onNewIntent; the
            // intent is captured as final for the runnable.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleDeepLink(intent);
                }
            }, 100);
        }
    }

    private void handleDeepLink(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Analytics
                        .onEventWithLabel(this, "msg_push", "push_click");
                // The link is passed on with an empty title.
                Navigation.handleUriWithTitle(MainActivity.this,
                        data.toString(), "");
            }
        }
    }

    private class ScanStatusChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateScanButton();
        }
    }

    void updateScanButton() {
        // The animation runs only while the window has focus; the else branch stops it once focus
        // is lost.
        if (this.mScanButton != null && this.hasWindowFocus()) {
            if (ScanStatusLoader.getScanStatus(this)) {
                this.mScanButton.startScanAnimation();
            } else {
                // The isScanEnabled check makes the unavailable state and disableScanning() apply
                // once; later calls with the status still false skip both until enableScanning()
                // runs in onDestroy.
                if (ScanStatusLoader.isScanEnabled()) {
                    this.mScanButton.setUnavailable(true);
                    ScanStatusLoader.disableScanning();
                }
            }
        } else if (this.mScanButton != null) {
            this.mScanButton.stopScanAnimation();
        }
    }
}
