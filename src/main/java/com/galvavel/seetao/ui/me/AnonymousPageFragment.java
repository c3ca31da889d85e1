/*
 * Shows the page for a visitor without an account: a three-tab sliding segment whose selected tab
 * picks the type shown by the empty view, plus buttons that open the settings, scan and sign-in
 * pages. The chosen tab lives in selectedIndex. It is restored in onCreate from the saved bundle,
 * applied to the segment and the empty view when the view is built, updated by the segment
 * listener and written back in onSaveInstanceState. The views are bound by ButterKnife.inject in
 * onCreateView, so code that uses them runs after that call.
 */
package com.galvavel.seetao.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.ui.SettingsFragment;
import com.galvavel.seetao.ui.scan.ScanPageFragment;
import com.galvavel.seetao.ui.views.EmptyView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

public class AnonymousPageFragment extends PageFragment {

    /**
     * Bundle key under which selectedIndex is saved and restored.
     */
    private static final String KEY_SELECT = "KeySelect";

    @InjectView(R.id.empty_select_view)
    EmptyView mEmptyView;

    @InjectView(R.id.sliding_segment)
    SlidingSegment mSlidingSegment;

    /**
     * Index of the chosen tab, 0 to 2; starts at the first tab when there is no saved state.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is missing, so a bundle without it falls back
            // to the first tab.
            selectedIndex = savedInstanceState.getInt(KEY_SELECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_me_anonymous, container, false);
        // Must come before setupSlidingSegment and updateEmptyView, which use the injected
        // mSlidingSegment and mEmptyView.
        ButterKnife.inject(this, rootView);

        setupSlidingSegment();
        updateEmptyView(selectedIndex);

        return rootView;
    }

    private void setupSlidingSegment() {
        // Both arrays hold one icon per tab in the same order, so entry i of each belongs to tab
        // i.
        int[] highlightIconResources = new int[]{
                R.drawable.ic_program_highlight,
                R.drawable.ic_still_highlight,
                R.drawable.ic_item_highlight
        };

        int[] normalIconResources = new int[]{
                R.drawable.ic_program_normal,
                R.drawable.ic_still_normal,
                R.drawable.ic_item_normal
        };

        mSlidingSegment.setIconResources(highlightIconResources, normalIconResources);
        mSlidingSegment.setSlideDrawable(getResources().getDrawable(R.drawable.slider_round_pink));
        // Applies the restored index before the listener below is attached.
        mSlidingSegment.selectMenu(selectedIndex, false);
        mSlidingSegment.setSlidingMenuListener(new SlidingSegment.SlidingMenuListener() {
            @Override
            public void onMenuSelected(SlidingSegment slidingSegment, int index) {
                selectedIndex = index;
                updateEmptyView(index);

                // Analytics content type: tab 0 -> 1, tab 1 -> 3, tab 2 -> 2
                int contentType = 2;
                // For example, index 0 fails both tests and ends at 1, while index 2 skips both
                // branches and keeps the starting value 2.
                if (index == 1) {
                    contentType = 3;
                } else if (index != 2) {
                    contentType = 1;
                }

                Analytics.onContentEvent(getActivity(), "switch_me_programs_stills_items", contentType);
            }

            @Override
            public void onMenuScrolled(SlidingSegment slidingSegment, int index, float scrollRatio) {

            }
        });
    }

    /**
     * Maps the tab to an empty-view type: tab 0 gives 2, tab 1 gives 0, and any other index gives
     * 1. Does nothing while mEmptyView is unbound.
     */
    private void updateEmptyView(int index) {
        if (mEmptyView != null) {
            if (index == 0) {
                mEmptyView.setType(2);
            } else if (index == 1) {
                mEmptyView.setType(0);
            } else {
                mEmptyView.setType(1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate() when the page is recreated.
        outState.putInt(KEY_SELECT, selectedIndex);
    }

    /**
     * Logs the click, then pushes a new settings page through Navigation.
     */
    @OnClick(R.id.settings)
    public void onSettingsClick() {
        Analytics.onEvent(getActivity(), "click_setting");
        SettingsFragment fragment = new SettingsFragment();
        Navigation.pushFragment((Context) getActivity(), (PageFragment) fragment);
    }

    /**
     * Presented rather than pushed, unlike the settings and sign-in pages; it is bound only when
     * the layout has a scan button.
     */
    @Optional
    @OnClick(R.id.scan_button)
    public void onScanClick() {
        ScanPageFragment fragment = new ScanPageFragment();
        Navigation.presentFragment(getActivity(), fragment);
    }

    @OnClick(R.id.sign_in)
    public void onSignInClick() {
        SignInPageFragment fragment = new SignInPageFragment();
        Navigation.pushFragment((Context) getActivity(), (PageFragment) fragment);
    }
}
