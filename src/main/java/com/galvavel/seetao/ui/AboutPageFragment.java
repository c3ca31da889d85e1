/*
 * Shows the about screen with the app's version, plus a pink suffix when Settings reports the test
 * environment. The screen also sends support email, runs a manual update check through
 * UmengUpdateAgent and navigates back. A long press on the logo flips the test-environment flag
 * and restarts the app three seconds later. The update agent's auto-popup and listener are global,
 * so onCheckUpdateClick changes them and onDestroy puts them back.
 */
package com.galvavel.seetao.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.Settings;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.utils.AppUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutPageFragment extends PageFragment {

    @InjectView(R.id.version)
    TextView mVersionView;

    // Nothing in the app reads this flag.
    public void setFromSettings(boolean fromSettings) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.inject(this, view);

        // The version_format resource receives the version name from AppUtils through
        // String.format.
        String version = String.format(getResources().getString(R.string.version_format), AppUtils.getVersionName(getActivity()));
        mVersionView.setText(version);

        // This has to follow setText, because the suffix step reads the text that is already in
        // the view.
        showTestEnvironmentSuffix(mVersionView);

        return view;
    }

    /**
     * Appends a fixed suffix to the current version text and colours only the appended part pink,
     * through a SpannableString. It changes nothing when the test environment is off.
     */
    private void showTestEnvironmentSuffix(TextView versionView) {
        Context context = getActivity();
        String versionText = versionView.getText().toString();
        Settings settings = Settings.getInstance(context);

        if (settings.isTestEnvironment()) {
            // The old length marks where the suffix starts. For example, a 10-character version
            // text puts the span from 10 to the new end, so the version itself stays in its normal
            // colour.
            int start = versionText.length();
            versionText += "(内部测试版,长按Logo切换到正式版)";
            SpannableString message = new SpannableString(versionText);
            int pink = context.getResources().getColor(R.color.pink);
            ForegroundColorSpan foreColor = new ForegroundColorSpan(pink);
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the span is not
            // coloured.
            message.setSpan(foreColor, start, versionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVersionView.setText(message);
        }
    }

    @OnClick(R.id.support_email)
    public void onSupportEmailClick() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_address)});

        // The event is recorded before the launch, so it is counted even when no email app exists.
        Analytics.onEvent(getActivity(), "click_help");

        // startActivity throws ActivityNotFoundException when no app takes the intent. The catch
        // shows a toast in that case instead of letting the exception escape.
        try {
            getActivity().startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.no_email_client_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.check_update)
    public void onCheckUpdateClick() {
        // With the auto-popup off, UpdateCheckListener decides what is shown for each result.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        Analytics.onEvent(getActivity(), "click_check_update");

        UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(this));

        UmengUpdateAgent.forceUpdate(getActivity());
    }

    @Override
    public void onDestroy() {
        // The check's settings are global: give the startup check (MainActivity) its defaults back.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // Clearing the listener also drops the agent's reference to this fragment's
        // UpdateCheckListener.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        goBack();
    }

    /**
     * Flips the stored test-environment flag and shows a toast naming the new state. It then posts
     * a restart for 3000 ms later. Returning true consumes the long press.
     */
    @OnLongClick(R.id.logo)
    public boolean onLogoLongClick() {
        Settings settings = Settings.getInstance(getActivity());
        if (settings.isTestEnvironment()) {
            settings.setTestEnvironment(false);
            Toast.makeText(getActivity(), R.string.test_environment_off, Toast.LENGTH_SHORT).show();
        } else {
            settings.setTestEnvironment(true);
            Toast.makeText(getActivity(), R.string.test_environment_on, Toast.LENGTH_SHORT).show();
        }

        postDelayed(new RestartAppRunnable(this), 3000L);

        return true;
    }

    /**
     * Shows the result of a manual update check, but only while the fragment still has an
     * activity.
     */
    static class UpdateCheckListener implements UmengUpdateListener {
        final AboutPageFragment fragment;

        UpdateCheckListener(AboutPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse response) {
            FragmentActivity activity = fragment.getActivity();
            // Does nothing when fragment.getActivity() returns null, so a late result never reaches a missing
            // activity.
            if (activity != null) {
                // Status 0 opens the agent's update dialog with the response. Statuses 1, 2 and 3
                // show the already_up_to_date, update_no_wifi and time_out toasts. Any other
                // status does nothing.
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(activity, response);
                        return;

                    case 1:
                        Toast.makeText(activity, R.string.already_up_to_date, Toast.LENGTH_SHORT).show();
                        return;

                    case 2:
                        Toast.makeText(activity, R.string.update_no_wifi, Toast.LENGTH_SHORT).show();
                        return;

                    case 3:
                        Toast.makeText(activity, R.string.time_out, Toast.LENGTH_SHORT).show();
                        return;
                }
            }
        }
    }

    /**
     * Runs AppUtils.restartApp with the fragment's getActivity() when the long-press delay ends.
     */
    static class RestartAppRunnable implements Runnable {
        final AboutPageFragment fragment;

        RestartAppRunnable(AboutPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            AppUtils.restartApp(fragment.getActivity());
        }
    }
}
