/*
 * Binds the home fragment's list container and list view from a source view and routes scan and
 * search clicks to the fragment's handlers. reset clears only the two view fields; the click
 * listeners stay on the views.
 */
package com.galvavel.seetao.ui;

public class HomePageFragment$$ViewInjector {
    public static void inject(final butterknife.ButterKnife.Finder finder, final com.galvavel.seetao.ui.HomePageFragment target, Object source) {
        target.mListContainer = (com.galvavel.seetao.ui.base.list.ListContainer)finder.findRequiredView(source, com.galvavel.seetao.R.id.list_container, "field 'mListContainer'");
        target.mListView = (com.galvavel.seetao.ui.base.list.ListView)finder.findRequiredView(source, com.galvavel.seetao.R.id.list_view, "field 'mListView'");
        android.view.View view;
        // The scan button is optional: a layout without it gets no listener and no error.
        view = finder.findOptionalView(source, com.galvavel.seetao.R.id.scan_button); if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View p0) {
                    target.onScanClick();
                }
            });
        }
        // The search view is required; the description string names the bound method in the error
        // that ButterKnife raises when the view is missing.
        finder.findRequiredView(source, com.galvavel.seetao.R.id.search, "method 'onSearchClick'").setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View p0) {
                target.onSearchClick();
            }
        });
    }

    public static void reset(com.galvavel.seetao.ui.HomePageFragment target) {
        target.mListContainer = null;
        target.mListView = null;
    }
}
