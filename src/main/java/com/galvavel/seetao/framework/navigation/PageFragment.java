package com.galvavel.seetao.framework.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.model.account.User;

/**
 * A page of the app. Pages are shown by ContainerActivity (one page per activity) or as the root of a
 * tab (ContainerFragment inside TabActivity). Pages draw their own title bar with the ids
 * R.id.title and R.id.back.
 */
public class PageFragment extends BaseFragment {

	/** The root page of a tab container: going back from it does not pop. */
	boolean isRoot = false;

	private int transitionStyle = Navigation.TRANSITION_DEFAULT;
	private boolean showBottomBar = false;
	private boolean hasOwnTitleBar = false;
	private boolean started = false;

	public void setTransitionStyle(int style) {
		this.transitionStyle = style;
		onStyleChanged(style);
	}

	public int getTransitionStyle() {
		return transitionStyle;
	}

	protected void onStyleChanged(int style) {
	}

	protected void setShowBottomBar(boolean show) {
		this.showBottomBar = show;
	}

	public boolean coversBottomBar() {
		return !showBottomBar;
	}

	/** Nothing in the app reads this setting. */
	public void setRetainState(boolean retain) {
	}

	public boolean isTranslucent() {
		return false;
	}

	public int getBackgroundColor(Context context) {
		return getBarColor(context);
	}

	public Drawable getBackgroundDrawable(Context context) {
		return null;
	}

	public int getBarColor(Context context) {
		return context.getResources().getColor(R.color.base_color);
	}

	public int getThemeResId(Context context) {
		return -1;
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.getLayoutInflater(savedInstanceState);
		int theme = getThemeResId(getActivity());
		if (theme > 0) {
			inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), theme));
		}
		return inflater;
	}

	public boolean hasCustomTitleBar() {
		return hasOwnTitleBar;
	}

	public void setHasOwnTitleBar(boolean hasOwnTitleBar) {
		this.hasOwnTitleBar = hasOwnTitleBar;
	}

	private SystemBarTintManager getTintManager() {
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			return ((BaseActivity) activity).getTintManager();
		}
		return null;
	}

	/** True when the host window draws under a translucent status bar. */
	public boolean supportTranslucent() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getTintManager() != null;
	}

	public int getStatusBarHeight() {
		SystemBarTintManager tintManager = getTintManager();
		return tintManager != null ? tintManager.getConfig().getStatusBarHeight() : 0;
	}

	public boolean isTitleBarOverlaid() {
		return supportTranslucent();
	}

	public int getTitleBarOffset() {
		return isTitleBarOverlaid() ? getStatusBarHeight() : 0;
	}

	public TextView getTitleView() {
		View view = getView();
		if (view == null) {
			return null;
		}
		View title = view.findViewById(R.id.title);
		return title instanceof TextView ? (TextView) title : null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (hasCustomTitleBar()) {
			return;
		}
		View back = view.findViewById(R.id.back);
		if (back != null && !back.hasOnClickListeners()) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
		if (supportTranslucent() && !isTranslucent()) {
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(), view.getPaddingRight(),
					view.getPaddingBottom());
		}
	}

	public void goBack() {
		closePage();
	}

	public void navigateBack() {
		goBack();
	}

	/** Every way of leaving the page (back button, Back key, goBack, dismiss) ends here. */
	public void closePage() {
		Navigation.goBack(this);
	}

	public void dismiss() {
		goBack();
	}

	/** Returns true when the page handled the back key itself. */
	public boolean onBackPressed() {
		return false;
	}

	public boolean isOverlay() {
		return false;
	}

	public View getCurrentListView() {
		return null;
	}

	public Bus getEventBus() {
		return EventBus.getBus();
	}

	public Bus getBus() {
		return getEventBus();
	}

	public User getCurrentUser() {
		return getUser();
	}

	/** onUserChanged is called on every sign-in or sign-out until the page is destroyed. */
	protected void registerUserObserver() {
		registerUserReceiver();
	}

	/** True between onStart and onStop. */
	public boolean isStarted() {
		return started;
	}

	/** True while the page is attached and not being removed. */
	public boolean isAlive() {
		return isAdded() && !isRemoving();
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	public void onStop() {
		started = false;
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			Analytics.onPageStart(this);
		}
	}

	@Override
	public void onPause() {
		if (getUserVisibleHint()) {
			Analytics.onPageEnd(this);
		}
		super.onPause();
	}
}
