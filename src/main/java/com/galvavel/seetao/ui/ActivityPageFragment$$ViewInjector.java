/*
 * Binds the activity list page's ListContainer and ListView from the inflated layout into the
 * fragment's fields. The fragment's load callbacks rely on these fields being null before
 * injection.
 */
package com.galvavel.seetao.ui;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;

public class ActivityPageFragment$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, ActivityPageFragment t, Object source) {
        t.mListContainer = (ListContainer) finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
        t.mListView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    }

    /**
     * Sets both fields back to null, which the fragment's load callbacks treat as having no views.
     */
    public static void reset(ActivityPageFragment t) {
        t.mListContainer = null;
        t.mListView = null;
    }
}
