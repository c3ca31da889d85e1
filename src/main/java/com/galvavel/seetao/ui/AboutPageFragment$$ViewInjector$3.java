package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards a click on the back view to onBackClick.
 */
final class AboutPageFragment$$ViewInjector$3 implements View.OnClickListener {
    final AboutPageFragment fragment;

    AboutPageFragment$$ViewInjector$3(AboutPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onBackClick();
    }
}
