package com.galvavel.seetao.framework.navigation;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.galvavel.seetao.ui.search.SearchPageFragment;

/**
 * Base of the app's activities: main-thread posting (pending work is dropped when the activity is
 * destroyed) and search by text or label.
 */
public class BaseActivity extends FragmentActivity {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void post(Runnable runnable) {
		handler.post(runnable);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public void runDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	/** Opens a search page with the query. */
	public void search(String query) {
		SearchPageFragment.showWithInput(this, query);
	}

	/** Searches for a tapped label. */
	public void openLabel(String label) {
		search(label);
	}

	/** The status bar tint of this window, or null when it has none. */
	public SystemBarTintManager getTintManager() {
		return null;
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
