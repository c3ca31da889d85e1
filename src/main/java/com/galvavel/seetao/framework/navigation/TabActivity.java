/*
 * Keeps one tab visible at a time inside getContainerId(). Each tab is found by the fragment tag
 * "tab_" plus its index. showTab creates the tab's container the first time it is shown, and shows
 * or hides the ones that already exist. The index of the visible tab is kept in currentTab and
 * saved with the instance state, so after recreation the back key and closePage still reach the
 * container of the same tab.
 */
package com.galvavel.seetao.framework.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * An activity with tabs. Each tab is a ContainerFragment in getContainerId() whose root page is made
 * by createPage the first time the tab is shown; the other tabs are hidden.
 */
public abstract class TabActivity extends BaseActivity implements Navigation.NavigationInterface {

	private static final String currentTabKey = "KeyCurrentTab";
	private static final String tabTagPrefix = "tab_";

	/**
	 * -1 means no tab has been shown yet; the lookup for tag "tab_-1" then finds nothing, so back
	 * and close fall through.
	 */
	private int currentTab = -1;

	protected abstract PageFragment createPage(int pageIndex);

	protected abstract int getTabCount();

	protected abstract int getContainerId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Only the index is restored here; the tagged containers come back through the
			// fragment manager's own state.
			currentTab = savedInstanceState.getInt(currentTabKey, -1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(currentTabKey, currentTab);
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void showTab(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Example with three tabs and index 2: tabs 0 and 1 are hidden if they exist, and tab 2 is
		// created or shown, all in one transaction.
		for (int i = 0; i < getTabCount(); i++) {
			Fragment tab = manager.findFragmentByTag(tabTagPrefix + i);
			if (i == index) {
				if (tab == null) {
					PageFragment page = createPage(i);
					ContainerFragment container = new ContainerFragment();
					// Only the page's class name and arguments reach the container; the instance
					// that createPage returned is not added itself.
					container.setRoot(page.getClass().getName(), page.getArguments());
					transaction.add(getContainerId(), container, tabTagPrefix + i);
				}
				else {
					transaction.show(tab);
					// PageFragment reads the user-visible hint in onResume and onPause, so hidden
					// tabs report no page start or page end.
					tab.setUserVisibleHint(true);
				}
			}
			else if (tab != null) {
				transaction.hide(tab);
				tab.setUserVisibleHint(false);
			}
		}
		// The commit is scheduled rather than run at once, so a container that was just added may
		// not be found by tag straight away.
		transaction.commitAllowingStateLoss();
		currentTab = index;
	}

	private ContainerFragment getCurrentContainer() {
		Fragment tab = getSupportFragmentManager().findFragmentByTag(tabTagPrefix + currentTab);
		return tab instanceof ContainerFragment ? (ContainerFragment) tab : null;
	}

	/** True when the current tab has a page to go back to. */
	public boolean canGoBack() {
		ContainerFragment container = getCurrentContainer();
		return container != null && container.hasBackStack();
	}

	@Override
	public void onBackPressed() {
		ContainerFragment container = getCurrentContainer();
		// The current tab's container gets the back key first; the activity's default back runs
		// only when the container does not handle it.
		if (container != null && container.onBackPressed()) {
			return;
		}
		super.onBackPressed();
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
	public void closePage() {
		ContainerFragment container = getCurrentContainer();
		if (container != null) {
			// Pops only within the current tab; with no current container nothing happens.
			container.popBackStack();
		}
	}
}
