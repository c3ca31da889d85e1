/*
 * Shows the static instruction page for the shake feature by inflating its layout and, once the
 * view exists, setting the page's title text. The title is set in onViewCreated after
 * super.onViewCreated has run, so getTitleView is read only after the base PageFragment has
 * handled the new view.
 */
package com.galvavel.seetao.ui.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;

public class ScanInstructionPageFragment extends PageFragment {
    public ScanInstructionPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_instruction, container, false);
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = getTitleView();
        titleView.setText(R.string.what_is_shake_and_shake);
    }
}
