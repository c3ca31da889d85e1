package com.galvavel.seetao.ui;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galvavel.seetao.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Handles the result of the update check started from the About screen.
 */
class AboutPageFragment$1 implements UmengUpdateListener {
    final AboutPageFragment fragment;

    AboutPageFragment$1(AboutPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse response) {
        FragmentActivity activity = fragment.getActivity();
        // Does nothing when fragment.getActivity() returns null, so a late result never reaches a missing
        // activity.
        if (activity != null) {
            // Statuses 1 to 3 show a short toast and 0 passes the response on. Any other status is
            // ignored.
            switch (updateStatus) {
                case 0:
                    UmengUpdateAgent.showUpdateDialog(activity, response);
                    return;

                case 1:
                    Toast.makeText(activity, R.string.already_up_to_date, 0).show();
                    return;

                case 2:
                    Toast.makeText(activity, R.string.update_no_wifi, 0).show();
                    return;

                case 3:
                    Toast.makeText(activity, R.string.time_out, 0).show();
                    return;
            }
        }
    }
}
