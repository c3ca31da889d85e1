/*
 * Page that hosts its own stack of pages in a child fragment manager, starting from a root page
 * named through setRoot. The root is created once in onCreateView, and a saved flag stops it being
 * added again after recreation. Back presses pop the child back stack before falling through to
 * PageFragment. Visibility hints and overlay queries are forwarded to the page currently shown in
 * the child container.
 */
package com.galvavel.seetao.framework.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.galvavel.seetao.R;

public class ContainerFragment extends PageFragment implements Navigation.ContainerInterface {

	private static final String rootFragmentTag = "Key_ROOT_Fragment_Tag";
	private static final String rootNameKey = "KeyRootFragmentName";
	private static final String rootArgsKey = "KeyRootFragmentArgs";
	private static final String rootAddedKey = "KeyRootFragmentAdded";

	private String rootFragmentName;
	private Bundle rootFragmentArgs;
	private boolean rootAdded = false;

	/**
	 * Replaces the whole arguments bundle, so it must run before the fragment is added; onCreate
	 * throws IllegalStateException when the name is missing or empty.
	 */
	public void setRoot(String fragmentClassName, Bundle args) {
		Bundle bundle = new Bundle();
		bundle.putString(rootNameKey, fragmentClassName);
		bundle.putBundle(rootArgsKey, args);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		rootFragmentName = bundle.getString(rootNameKey);
		rootFragmentArgs = bundle.getBundle(rootArgsKey);

		if (rootFragmentName == null || rootFragmentName.length() == 0) {
			throw new IllegalStateException("ContainerFragment must set a RootFragment");
		}

		// Restored so a recreated container does not instantiate a second root; the child manager
		// brings back the old one.
		if (savedInstanceState != null) {
			rootAdded = savedInstanceState.getBoolean(rootAddedKey);
		}
		setShowBottomBar(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_container, container, false);
		if (!rootAdded) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			PageFragment fragment = (PageFragment) Fragment.instantiate(getActivity(), rootFragmentName, rootFragmentArgs);
			// Marks the page as the stack's root and passes on this container's transition style.
			fragment.isRoot = true;
			fragment.setTransitionStyle(getTransitionStyle());
			transaction.replace(R.id.tab_container, fragment, rootFragmentTag);
			// commit is asynchronous, so getCurrentFragment can still return null right after
			// onCreateView.
			transaction.commit();
			rootAdded = true;
		}
		return view;
	}

	@Override
	protected void onStyleChanged(int style) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(rootAddedKey, rootAdded);
	}

	@Override
	public PageFragment getCurrentFragment() {
		return (PageFragment) getChildFragmentManager().findFragmentById(R.id.tab_container);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	@Override
	public boolean onBackPressed() {
		// One back press pops one child entry; PageFragment's handling runs only once the stack is
		// empty.
		if (popBackStack()) {
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getCurrentFragment() != null) {
			getCurrentFragment().setUserVisibleHint(isVisibleToUser);
		}
	}

	/**
	 * popBackStack is queued and runs later, while popBackStackNow pops before returning.
	 */
	public boolean popBackStack() {
		if (hasBackStack()) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	public boolean popBackStackNow() {
		if (hasBackStack()) {
			getChildFragmentManager().popBackStackImmediate();
			return true;
		}
		return false;
	}

	public boolean hasBackStack() {
		return getChildFragmentManager().getBackStackEntryCount() > 0;
	}

	/**
	 * Count is read once up front and each entry is popped immediately; with three entries it pops
	 * three times and returns true, with none it returns false.
	 */
	public boolean popAllBackStack() {
		boolean handled = false;
		int count = getChildFragmentManager().getBackStackEntryCount();
		while (count > 0) {
			getChildFragmentManager().popBackStackImmediate();
			handled = true;
			count--;
		}
		return handled;
	}

	@Override
	public boolean isOverlay() {
		PageFragment fragment = getCurrentFragment();
		if (fragment != null) {
			return fragment.isOverlay();
		}
		return false;
	}
}
