/*
 * Connects the about page's layout to its fragment. It stores the version TextView in the
 * fragment's field and gives four views a listener each, and every listener passes its event to
 * the fragment method of the same purpose. inject has to run against the inflated view tree before
 * the fragment reads mVersionView. reset clears only that field, so the listeners stay attached to
 * their views.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class AboutPageFragment$$ViewInjector {

    /**
     * findRequiredView looks up each id in source. The string passed with it names the field or
     * method that the binding serves.
     */
    public static void inject(ButterKnife.Finder finder, AboutPageFragment t, Object source) {
        t.mVersionView = (TextView) finder.findRequiredView(source, R.id.version, "field 'mVersionView'");
        finder.findRequiredView(source, R.id.support_email, "method 'onSupportEmailClick'")
                .setOnClickListener(new SupportEmailClickListener(t));
        finder.findRequiredView(source, R.id.check_update, "method 'onCheckUpdateClick'")
                .setOnClickListener(new CheckUpdateClickListener(t));
        finder.findRequiredView(source, R.id.back, "method 'onBackClick'")
                .setOnClickListener(new BackClickListener(t));
        // The logo gets a long-click listener rather than a click listener, so a plain tap on it
        // does nothing here.
        finder.findRequiredView(source, R.id.logo, "method 'onLogoLongClick'")
                .setOnLongClickListener(new LogoLongClickListener(t));
    }

    /**
     * Only the injected field has to be cleared, because the listeners belong to the views and not
     * to the fragment.
     */
    public static void reset(AboutPageFragment t) {
        t.mVersionView = null;
    }

    /**
     * Each listener class is a static nested class that holds the fragment in a final field and
     * calls its public handler.
     */
    static final class SupportEmailClickListener implements View.OnClickListener {
        final AboutPageFragment fragment;

        SupportEmailClickListener(AboutPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.onSupportEmailClick();
        }
    }

    static final class CheckUpdateClickListener implements View.OnClickListener {
        final AboutPageFragment fragment;

        CheckUpdateClickListener(AboutPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.onCheckUpdateClick();
        }
    }

    static final class BackClickListener implements View.OnClickListener {
        final AboutPageFragment fragment;

        BackClickListener(AboutPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.onBackClick();
        }
    }

    static final class LogoLongClickListener implements View.OnLongClickListener {
        final AboutPageFragment fragment;

        LogoLongClickListener(AboutPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View view) {
            // Passes on the fragment's boolean, which tells Android whether the long press was
            // consumed.
            return fragment.onLogoLongClick();
        }
    }
}
