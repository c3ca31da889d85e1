package com.galvavel.seetao.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class AboutPageFragment$$ViewInjector {

    /**
     * Binds the version field and attaches the four listeners. Each lookup passes along the name
     * of the field or method it serves.
     */
    public static void inject(ButterKnife.Finder finder, AboutPageFragment t, Object source) {
        t.mVersionView = (TextView) finder.findRequiredView(source, R.id.version, "field 'mVersionView'");
        finder.findRequiredView(source, R.id.support_email, "method 'onSupportEmailClick'")
                .setOnClickListener(new AboutPageFragment$$ViewInjector$1(t));
        finder.findRequiredView(source, R.id.check_update, "method 'onCheckUpdateClick'")
                .setOnClickListener(new AboutPageFragment$$ViewInjector$2(t));
        finder.findRequiredView(source, R.id.back, "method 'onBackClick'")
                .setOnClickListener(new AboutPageFragment$$ViewInjector$3(t));
        finder.findRequiredView(source, R.id.logo, "method 'onLogoLongClick'")
                .setOnLongClickListener(new AboutPageFragment$$ViewInjector$4(t));
    }

    /**
     * Only the field is cleared; the listeners stay attached to their views.
     */
    public static void reset(AboutPageFragment t) {
        t.mVersionView = null;
    }
}
