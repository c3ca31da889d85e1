/*
 * Hosts the scan page. A shake, reported by ShakeDetector, brings back the initial child, starts
 * the ScanManager and gives sound or vibration feedback. The manager then calls back with a
 * result, a preview or a failure. A result is saved to scan history and shown in a
 * ScanResultFragment child, a preview opens as a separate page, and a failure shows the no-result
 * child. The mode and the result survive recreation through saved state, and the scanning flag
 * lets onPause and onResume stop and restart both the scan and the initial child's animation.
 */
package com.galvavel.seetao.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.db.ScanHistoryDao;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.ScanPreview;
import com.galvavel.seetao.model.scan.ScanManager;
import com.galvavel.seetao.model.scan.ScanResult;
import com.squareup.seismic.ShakeDetector;

public class ScanPageFragment extends PageFragment implements ScanManager.ScanResultListener,
        ScanNoResultFragment.ScanNoResultClickListener, ShakeDetector.Listener {
    private static final String MODE_KEY = "KeyMode";
    private static final String RESULT_KEY = "KeyResult";
    private static final String FIRST_SCAN_KEY = "IsFirstScan";
    private static final String INITIAL_FRAGMENT_TAG = "ScanInitialFragmentTag";
    /**
     * These modes choose which child showMode places in inner_container.
     */
    private static final int MODE_INITIAL = 0;
    private static final int MODE_RESULT = 1;
    private static final int MODE_NO_RESULT = 2;

    private ScanManager mScanManager;
    private ShakeDetector mShakeDetector;
    private MediaPlayer mShakePlayer;
    /**
     * Set by resumeScanning and cleared by pauseScanning. onPause sets it back to true, so
     * onResume can restart a scan that a pause interrupted.
     */
    boolean scanning;
    @InjectView(R.id.inner_container) FrameLayout mInnerContainer;
    @InjectView(R.id.title) TextView mTitle;
    private ScanResult mScanResult;
    /**
     * Holds MODE_INITIAL, MODE_RESULT or MODE_NO_RESULT. It is saved in onSaveInstanceState and
     * restored in onCreate with the result, so a recreated page shows the same child.
     */
    private int mMode = MODE_INITIAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the mode stays MODE_INITIAL and mScanResult stays null.
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt(MODE_KEY);
            // As JSON, as ScanResultFragment keeps it: the parcel would drop the scene items.
            mScanResult = Entity.GSON.fromJson(savedInstanceState.getString(RESULT_KEY), ScanResult.class);
        }
        setShowBottomBar(false);

        // The manager reports back to this fragment through onResultLoaded, onPreviewLoaded and
        // onScanFailed.
        mScanManager = new ScanManager(getActivity());
        mScanManager.setResultListener(this);
        mShakeDetector = new ShakeDetector(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan, container, false);
        ButterKnife.inject(this, root);

        // The preference defaults to true, so the instructions appear the first time this page
        // builds its view. markFirstScanDone then writes false with a synchronous commit, so they
        // are not shown again.
        if (shouldShowInstructions()) {
            ScanInstructionPageFragment instructionFragment = new ScanInstructionPageFragment();
            Navigation.presentFragment(getActivity(), instructionFragment);
            markFirstScanDone();
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A mode chosen before the fragment started is only recorded in mMode, so it is applied
        // here. Every start puts a fresh child instance in place.
        showMode(mMode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODE_KEY, mMode);
        // When there is no result, Gson writes the literal null, and fromJson reads that back as
        // null in onCreate.
        outState.putString(RESULT_KEY, Entity.GSON.toJson(mScanResult));
    }

    private boolean shouldShowInstructions() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return settings.getBoolean(FIRST_SCAN_KEY, true);
    }

    private void markFirstScanDone() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        settings.edit().putBoolean(FIRST_SCAN_KEY, false).commit();
    }

    /**
     * The mode is recorded even when the fragment is not started, so that onStart can show it
     * later. Each call that does run replaces the child with a new instance, using a fade.
     */
    private void showMode(int mode) {
        mMode = mode;
        if (isStarted()) {
            BaseFragment childFragment = null;
            switch (mode) {
                case MODE_INITIAL:
                    childFragment = new ScanInitialFragment();
                    break;
                case MODE_RESULT:
                    // This case reads mScanResult, so callers must set the result before they
                    // switch to MODE_RESULT.
                    childFragment = ScanResultFragment.newInstance(mScanResult);
                    break;
                case MODE_NO_RESULT:
                    childFragment = new ScanNoResultFragment();
                    break;
            }
            if (mode == MODE_RESULT) {
                mTitle.setVisibility(View.INVISIBLE);
            } else {
                mTitle.setVisibility(View.VISIBLE);
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            // tag the initial fragment so it can be looked up later
            if (mode == MODE_INITIAL) {
                // The tag is how resumeScanning and pauseScanning find the initial child to start
                // or stop its animation.
                transaction.replace(R.id.inner_container, childFragment, INITIAL_FRAGMENT_TAG);
            } else {
                transaction.replace(R.id.inner_container, childFragment);
            }
            transaction.commit();
        }
    }

    @OnClick(R.id.close)
    void closeScanner() {
        closePage();
    }

    // ---------------- Scan no result ----------------

    @Override
    public void onNoResultClick() {
        // Asks the main activity, through a broadcast, to switch to tab index 1, and then finishes
        // this activity.
        Analytics.onEvent(getActivity(), "click_scan_no_result_find_program");
        Intent intent = new Intent("com.galvavel.seetao.MainActivity.ChangeTab");
        intent.putExtra("KeyTabIndex", 1);
        getActivity().sendBroadcast(intent);
        getActivity().finish();
    }

    // ---------------- Scan result callback ----------------

    @Override
    public void onResultLoaded(final ScanResult result) {
        mScanResult = result;
        // Stops the initial child's animation and clears scanning before showMode replaces that
        // child.
        pauseScanning();
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Analytics.onEventWithLabel(activity, "scan", "findResult");
            final ScanHistoryDao dao = new ScanHistoryDao();
            // The history insert is handed to ScanHistoryDao.execute as a Runnable instead of
            // running inline here.
            ScanHistoryDao.execute(new Runnable() {
                @Override
                public void run() {
                    dao.insert(result);
                }
            });
            if (Settings.getInstance(activity).isShakeSoundOn()) {
                // This player is not stored in mShakePlayer. The delayed task stops and releases
                // it 2000 ms after it is posted, whatever happens to the shake player.
                final MediaPlayer player = MediaPlayer.create(activity, R.raw.shake_get);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.stop();
                        player.release();
                    }
                }, 2000);
                player.start();
            }
        }
        showMode(MODE_RESULT);
    }

    @Override
    public void onPreviewLoaded(ScanPreview preview) {
        if (getActivity() != null) {
            // Clears any earlier result so that saved state no longer carries it. The mode stays
            // as it was, because the preview opens as its own page.
            mScanResult = null;
            Analytics.onEventWithLabel(getActivity(), "scan", "noResultPreview");
            ScanResultPreviewFragment fragment = ScanResultPreviewFragment.newInstance(preview);
            Navigation.pushFragment(getActivity(), fragment);
        }
        // This runs even without an activity; pauseScanning then only clears the flag.
        pauseScanning();
    }

    @Override
    public void onScanFailed() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
        pauseScanning();
        // After a failure the no-result child replaces whatever was shown, and its click leads to
        // onNoResultClick.
        showMode(MODE_NO_RESULT);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The shake player is released here as well, in case the fragment is destroyed while the
        // sound is still playing.
        if (mShakePlayer != null) {
            mShakePlayer.release();
            mShakePlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // scanning is still true here if a scan was running when onPause ran, so the scan
        // restarts.
        if (mScanManager != null && scanning) {
            mScanManager.start();
        }
        SensorManager sensorManager =
                (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // The detector listens only between onResume and onPause, so shakes on a paused page are
        // ignored.
        mShakeDetector.start(sensorManager);
        if (scanning) {
            resumeScanning();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mScanManager.stop();
        mShakeDetector.stop();
        if (scanning) {
            pauseScanning();
            // pauseScanning clears the flag, so it is restored here to tell onResume to resume the
            // scan.
            scanning = true;
        }
    }

    @Override
    public int getBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.scan_bg);
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        return null;
    }

    // ---------------- Shake delegate ----------------

    @Override
    public void hearShake() {
        // A shake always starts a new scan. From result or no-result mode, the shown child is
        // first replaced by the initial one.
        if (mMode != MODE_INITIAL) {
            showMode(MODE_INITIAL);
        }
        mScanManager.start();
        playShakeFeedback();
        resumeScanning();
    }

    public void resumeScanning() {
        scanning = true;
        // Right after showMode the replace transaction may not have run yet, so the tagged child
        // can be missing. The lookup is then posted again and retried until the child appears or
        // scanning is cleared.
        ScanInitialFragment fragment = (ScanInitialFragment) getChildFragmentManager().findFragmentByTag(INITIAL_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.startAnimating();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        resumeScanning();
                    }
                }
            });
        }
        // The keyguard stays dismissed while scanning, and pauseScanning clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    public void pauseScanning() {
        // Without an activity there is no window or child manager to use, so only the flag is
        // reset.
        if (getActivity() == null) {
            scanning = false;
            return;
        }
        ScanInitialFragment fragment = (ScanInitialFragment) getChildFragmentManager().findFragmentByTag(INITIAL_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.stopAnimating();
        }
        scanning = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    void playShakeFeedback() {
        if (mShakePlayer != null) {
            // The player from an earlier shake keeps playing for 500 ms before it is stopped and
            // released, and its field is cleared at once for the new feedback.
            final MediaPlayer previous = mShakePlayer;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    previous.stop();
                    previous.release();
                }
            }, 500);
            mShakePlayer = null;
        }
        if (Settings.getInstance(getActivity()).isShakeSoundOn()) {
            MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.shake);
            player.start();
            mShakePlayer = player;
        } else {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 150 ms and then vibrates for 150 ms; a repeat index of -1 plays it
            // once.
            long[] pattern = {150, 150};
            vibrator.vibrate(pattern, -1);
        }
    }

    @OnClick(R.id.settings)
    public void openSettings() {
        // The settings page is pushed onto the navigation stack, the same way as the preview page.
        ScanSettingsPageFragment fragment = new ScanSettingsPageFragment();
        Navigation.pushFragment(getActivity(), fragment);
    }

}
