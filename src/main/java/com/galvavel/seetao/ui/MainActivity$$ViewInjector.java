/*
 * Binds MainActivity's five bottom-bar views (four tab buttons and the scan button) to its fields
 * and attaches a click listener to each that calls the matching handler method. Each lookup is
 * required, and its description string names the field and method that a failed lookup would
 * report. The same view reference is stored in the field and given the listener, so the field and
 * the clicks always refer to one view. reset() nulls the five fields but does not remove the
 * listeners.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;

public class MainActivity$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;

    view = finder.findRequiredView(source, R.id.tab_home, "field 'mHomeButton' and method 'onHomeClick'");
    target.mHomeButton = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onHomeClick();
      }
    });

    view = finder.findRequiredView(source, R.id.tab_discover, "field 'mDiscoverButton' and method 'onDiscoverClick'");
    target.mDiscoverButton = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onDiscoverClick();
      }
    });

    view = finder.findRequiredView(source, R.id.tab_me, "field 'mMeButton' and method 'onMeButtonTapped'");
    target.mMeButton = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onMeButtonTapped();
      }
    });

    view = finder.findRequiredView(source, R.id.tab_activity, "field 'mActivityButton' and method 'onActivityButtonTapped'");
    target.mActivityButton = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onActivityButtonTapped();
      }
    });

    view = finder.findRequiredView(source, R.id.scan_button, "field 'mScanButton' and method 'onScanClick'");
    // The scan button is cast to ScanAnimateViewV3, so the layout's scan_button view must be of
    // that type.
    target.mScanButton = (ScanAnimateViewV3) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onScanClick();
      }
    });

  }

  public static void reset(MainActivity target) {
    target.mHomeButton = null;
    target.mDiscoverButton = null;
    target.mMeButton = null;
    target.mActivityButton = null;
    target.mScanButton = null;
  }
}
