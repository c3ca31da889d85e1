/*
 * Shown when a scan finds nothing; its one button sends the user on to discover programs. If a
 * parent fragment implements ScanNoResultClickListener, the parent handles the click. Otherwise
 * the fragment starts MainActivity with a change-tab action and a tab index. It also sets a black
 * bar color and no background drawable for the page.
 */
package com.galvavel.seetao.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.ui.MainActivity;

public class ScanNoResultFragment extends PageFragment {

    public ScanNoResultFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_no_result, container, false);
        ButterKnife.inject(this, v);

        return v;
    }

    @OnClick(R.id.discover_program)
    public void onDiscoverProgramClick() {
        // Inside the scan page, the page handles the click (ScanNoResultClickListener).
        if (getParentFragment() instanceof ScanNoResultClickListener) {
            ((ScanNoResultClickListener) getParentFragment()).onNoResultClick();
            return;
        }
        // This fallback runs only when no such parent exists. FLAG_ACTIVITY_CLEAR_TOP removes any
        // activities above an existing MainActivity, and the action plus KeyTabIndex 1 tell it
        // which tab to show.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("com.galvavel.seetao.MainActivity.ChangeTab");
        intent.putExtra("KeyTabIndex", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public int getBarColor(Context context) {
        // The black bar color is looked up from the given context's resources.
        return context.getResources().getColor(R.color.black);
    }

    public interface ScanNoResultClickListener {
        public void onNoResultClick();
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        // Returns null, so this page supplies no background drawable.
        return null;
    }
}
