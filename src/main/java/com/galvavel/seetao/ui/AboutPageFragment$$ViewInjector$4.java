package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards a long press on the logo; the fragment's return value decides consumption.
 */
final class AboutPageFragment$$ViewInjector$4 implements View.OnLongClickListener {
    final AboutPageFragment fragment;

    AboutPageFragment$$ViewInjector$4(AboutPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        return fragment.onLogoLongClick();
    }
}
