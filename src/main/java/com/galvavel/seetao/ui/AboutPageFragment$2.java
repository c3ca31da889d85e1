package com.galvavel.seetao.ui;

import com.galvavel.seetao.utils.AppUtils;

/**
 * Runs AppUtils.restartApp with the fragment's getActivity() when the long-press delay ends.
 */
class AboutPageFragment$2 implements Runnable {
    final AboutPageFragment fragment;

    AboutPageFragment$2(AboutPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppUtils.restartApp(fragment.getActivity());
    }
}
