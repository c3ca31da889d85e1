/*
 * Base support fragment that gives pages a shared main-thread Handler, an optional bitmap snapshot
 * of the view, and a receiver that calls onUserChanged on the user-changed broadcast. The snapshot
 * is taken on pause and set as the view's background when the view is destroyed. The receiver is
 * registered on demand through registerUserReceiver and unregistered in onDestroy. search climbs
 * the parent fragments to the nearest PageFragment.
 */
package com.galvavel.seetao.framework.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.ui.helpers.ViewHelper;

public class BaseFragment extends Fragment {

	protected static final boolean debugMode = false;
	protected static final Gson gson = new Gson();

	/**
	 * Shared by all instances and created lazily on the main looper, so posted runnables run on
	 * the UI thread.
	 */
	private static Handler handler = null;

	private UserChangedBroadcastReceiver userChangedReceiver;

	private boolean snapshotEnabled = false;
	private Bitmap snapshot = null;

	@Override
	public void onDestroyView() {
		// Uses the bitmap from the last onPause as the view background, then drops the field's
		// reference to it.
		if (snapshotEnabled) {
			if (snapshot != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), snapshot);
				getView().setBackgroundDrawable(drawable);
			}
		}
		snapshot = null;

		View view = getView();

		ViewHelper.detachRecursively(view);
		ViewHelper.unbindViewRecursively(view);

		super.onDestroyView();

		ButterKnife.reset(this);
	}

	public void enableSnapshot() {
		this.snapshotEnabled = true;
	}

	@Override
	public void onPause() {
		if (snapshotEnabled) {
			// Recycles the previous snapshot first, so repeated pauses keep at most one bitmap;
			// the new capture may still be null.
			if (snapshot != null) {
				snapshot.recycle();
				snapshot = null;
			}
			snapshot = captureView(getView());
		}
		super.onPause();
	}

	/**
	 * Returns null for a missing or zero-sized view and when allocation throws OutOfMemoryError; a
	 * 1080x1920 view needs 1080*1920*4, about 8.3 million bytes, at ARGB_8888.
	 */
	private static Bitmap captureView(View view) {
		Bitmap bitmap = null;
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return bitmap;
		}
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.layout(0, 0, view.getWidth(), view.getHeight());
			view.draw(canvas);
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	private static void ensureHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	public void postDelayed(Runnable runnable, long delay) {
		ensureHandler();
		handler.postDelayed(runnable, delay);
	}

	public void post(Runnable runnable) {
		ensureHandler();
		handler.post(runnable);
	}

	public void removeCallback(Runnable runnable) {
		ensureHandler();
		handler.removeCallbacks(runnable);
	}

	protected void registerUserReceiver() {
		// The null check makes repeated calls register only once; the same field tells
		// unregisterUserReceiver whether there is anything to unregister.
		if (userChangedReceiver == null) {
			userChangedReceiver = new UserChangedBroadcastReceiver();
			IntentFilter filter = new IntentFilter("com.galvavel.seetao.UserChangedAction");
			getActivity().registerReceiver(userChangedReceiver, filter);
		}
	}

	protected User getUser() {
		return AccountManager.getInstance().getUser();
	}

	protected void onUserChanged(User user) {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		unregisterUserReceiver();
		super.onDestroy();
	}

	private void unregisterUserReceiver() {
		if (userChangedReceiver != null) {
			getActivity().unregisterReceiver(userChangedReceiver);
			userChangedReceiver = null;
		}
	}

	/**
	 * Unchecked cast to whatever type the caller expects: a mismatch surfaces as
	 * ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getParentOrActivity() {
		Fragment parent = getParentFragment();
		if (parent == null) {
			return (T) getActivity();
		}
		return (T) parent;
	}

	class UserChangedBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			assert (intent.getAction().equals("com.galvavel.seetao.UserChangedAction"));
			onUserChanged(AccountManager.getInstance().getUser());
		}
	}

	/**
	 * Returns the nearest PageFragment ancestor's search result, or false when no ancestor is a
	 * PageFragment.
	 */
	public boolean search(String text) {
		Fragment parent = getParentFragment();
		while (parent != null) {
			if (parent instanceof PageFragment) {
				PageFragment pageFragment = (PageFragment) parent;
				return pageFragment.search(text);
			}
			parent = parent.getParentFragment();
		}
		return false;
	}
}
