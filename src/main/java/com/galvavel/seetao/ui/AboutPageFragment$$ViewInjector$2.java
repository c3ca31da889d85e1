package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards a click on the check update view to onCheckUpdateClick.
 */
final class AboutPageFragment$$ViewInjector$2 implements View.OnClickListener {
    final AboutPageFragment fragment;

    AboutPageFragment$$ViewInjector$2(AboutPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onCheckUpdateClick();
    }
}
