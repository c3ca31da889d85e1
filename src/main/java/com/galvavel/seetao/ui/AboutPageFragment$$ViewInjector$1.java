package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards a click on the support email view to onSupportEmailClick.
 */
final class AboutPageFragment$$ViewInjector$1 implements View.OnClickListener {
    final AboutPageFragment fragment;

    AboutPageFragment$$ViewInjector$1(AboutPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSupportEmailClick();
    }
}
