/*
 * Activity hosting a single page, whose class name, arguments and transition style come from the
 * launching Intent built by Navigation. On KitKat and later it makes the status bar translucent
 * and tints it from the hosted page's background, or switches to immersive mode when the page is
 * translucent. Push and present requests open further container activities through Navigation, and
 * finish plays the pop animation matching the style the activity was opened with. Back presses go
 * to the page first, then close it.
 */
package com.galvavel.seetao.framework.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.ui.helpers.BitmapHelper;
import com.galvavel.seetao.ui.search.SearchPageFragment;

public class ContainerActivity extends BaseActivity implements Navigation.ContainerInterface, Navigation.NavigationInterface {

	/**
	 * Tag under which the hosted page is added and later looked up by getCurrentFragment.
	 */
	private static final String fragmentTag = "Container_Activity_ContentFragent";
	/**
	 * Stays null below KitKat, so the status-bar methods check it before use.
	 */
	public SystemBarTintManager tintManager;

	/**
	 * Stays TRANSITION_DEFAULT when the Intent is null or lacks the extra; finish then applies no
	 * custom pop animation.
	 */
	private int transitionStyle = Navigation.TRANSITION_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			tintManager = new SystemBarTintManager(this);
		}

		setContentView(R.layout.activity_container);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		transitionStyle = intent.getIntExtra(Navigation.transitionStyleKey, Navigation.TRANSITION_DEFAULT);
		// Only on first creation: after recreation the fragment manager restores the page itself,
		// so only its tint is reapplied.
		if (savedInstanceState == null) {
			Fragment f = Fragment.instantiate(this, intent.getStringExtra(Navigation.fragmentClassNameKey), intent.getBundleExtra(Navigation.fragmentArgsKey));
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (f instanceof PageFragment) {
				PageFragment pageFragment = (PageFragment) f;
				pageFragment.setTransitionStyle(transitionStyle);
				applyTintFor(pageFragment);
			}
			transaction.replace(R.id.container, f, fragmentTag);
			transaction.commit();
		}
		else if (getCurrentFragment() != null) {
			applyTintFor(getCurrentFragment());
		}
	}

	private boolean isFullScreenFragment() {
		PageFragment fragment = getCurrentFragment();
		if (fragment == null) {
			return false;
		}
		return fragment.isTranslucent();
	}

	/**
	 * A translucent page skips tinting and hides the bars; otherwise a background drawable takes
	 * priority over the background color.
	 */
	private void applyTintFor(PageFragment fragment) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (fragment.isTranslucent()) {
				setImmersiveUi();
				return;
			}
			SystemBarTintManager tintManager = this.tintManager;
			tintManager.setStatusBarTintEnabled(true);
			Drawable drawable = fragment.getBackgroundDrawable(this);
			if (drawable == null) {
				tintManager.setStatusBarTintColor(fragment.getBackgroundColor((Context) this));
			}
			else {
				setStatusBarDrawable(drawable);
			}
		}
	}

	private void setImmersiveUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			// Hide the status and navigation bars.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Returns the decor view's first child, or null when the decor is not a ViewGroup or has no
	 * children.
	 */
	public View getContentRoot() {
		View root = getWindow().getDecorView();
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			if (group.getChildCount() > 0) {
				View contentRoot = group.getChildAt(0);
				return contentRoot;
			}
		}
		return null;
	}

	public void setStatusBarColor(int color) {
		// Ignored below KitKat and while the current page is translucent (immersive).
		if (tintManager == null || isFullScreenFragment()) {
			return;
		}
		tintManager.setStatusBarTintColor(color);
	}

	public void setStatusBarDrawable(Drawable drawable) {
		if (tintManager == null || isFullScreenFragment()) {
			return;
		}
		// Bitmap backgrounds are cropped by BitmapHelper.cropBottom to the status bar height;
		// other drawables go uncropped to setTintDrawable.
		if (drawable instanceof BitmapDrawable) {
			Bitmap cropedBitmap = BitmapHelper.cropBottom(this, ((BitmapDrawable) drawable).getBitmap(), tintManager.getConfig().getStatusBarHeight());
			drawable = new BitmapDrawable(getResources(), cropedBitmap);
			tintManager.setStatusBarTintDrawable(drawable);
		}
		else {
			tintManager.setTintDrawable(drawable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}

	@Override
	public void pushPage(PageFragment fragment) {
		Navigation.pushFragmentIn(this, fragment);
	}

	@Override
	public void presentPage(PageFragment fragment) {
		Navigation.presentFragmentIn(this, fragment);
	}

	@Override
	public void finish() {
		// overridePendingTransition must come right after finish to replace the default exit
		// animation.
		super.finish();
		Navigation.applyPopTransition(this, transitionStyle);
	}

	@Override
	public void closePage() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Three outcomes: the page handles it; the page declines and its closePage runs; no page,
		// so default back behaviour.
		PageFragment fragment = getCurrentFragment();
		boolean handled = false;
		if (fragment != null) {
			handled = fragment.onBackPressed();
		}
		if (!handled && fragment != null) {
			fragment.closePage();
		}
		else if (!handled) {
			super.onBackPressed();
		}
	}

	@Override
	public PageFragment getCurrentFragment() {
		// Returns null before the page is added or when nothing carries the tag.
		return (PageFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
	}

	@Override
	public SystemBarTintManager getTintManager() {
		return tintManager;
	}

	@Override
	public void search(String query) {
		// Search pages take the query directly; any other page leaves it to BaseActivity's search.
		PageFragment fragment = getCurrentFragment();
		if (fragment instanceof SearchPageFragment) {
			SearchPageFragment searchPageFragment = (SearchPageFragment) fragment;
			searchPageFragment.search(query);
		}
		else {
			super.search(query);
		}
	}
}
