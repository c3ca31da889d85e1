/*
 * Shows the static fragment_scan_empty layout as a page. Through PageFragment's background hooks
 * it asks for a black background color and no background drawable.
 */
package com.galvavel.seetao.ui.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;

public class ScanEmptyFragment extends PageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_empty, container, false);
    }

    @Override
    public int getBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.black);
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        return null;
    }
}
