/*
 * Hosts the "me" page and shows one child page in its container: the user-center page when a
 * current user exists, and the anonymous page otherwise. The choice is made in onCreateView, again
 * in onStart, and in onUserChanged while the fragment is started. Each time it replaces the
 * container's content through the child fragment manager. Each child page is created once and
 * reused on later swaps.
 */
package com.galvavel.seetao.ui.me;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.User;

public class MePageFragment extends PageFragment {

    /**
     * Created on first use and kept, so switching back reuses the same instance.
     */
    private AnonymousPageFragment anonymousFragment;
    private UserCenterPageFragment userCenterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerUserReceiver();
        setShowBottomBar(false);
        enableSnapshot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.inject(this, rootView);

        if (getCurrentUser() != null) {
            showUserCenterPage();
        } else {
            showAnonymousPage();
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        // Android passes true to onHiddenChanged when the fragment becomes hidden, so a new layout
        // is requested only when it is shown again.
        if (getView() != null && !visible) {
            getView().requestLayout();
        }
    }

    private void showAnonymousPage() {
        if (anonymousFragment == null) {
            anonymousFragment = new AnonymousPageFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Zero resource ids turn off the enter and exit animations for the swap.
        transaction.setCustomAnimations(0, 0);
        // replace removes whatever child is already in R.id.container, so only one of the two
        // pages is attached at a time.
        transaction.replace(R.id.container, anonymousFragment);
        transaction.commit();
    }

    private void showUserCenterPage() {
        if (userCenterFragment == null) {
            userCenterFragment = new UserCenterPageFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0);
        transaction.replace(R.id.container, userCenterFragment);
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checks the user again on each start, so a change made while the fragment was stopped
        // still picks the right page.
        if (getCurrentUser() != null) {
            showUserCenterPage();
        } else {
            showAnonymousPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onUserChanged(User newUser) {
        super.onUserChanged(newUser);

        // Pages are swapped only while isStarted() holds. Otherwise the choice is made later, in
        // onCreateView or onStart().
        if (isStarted()) {
            if (getCurrentUser() != null) {
                showUserCenterPage();
            } else {
                showAnonymousPage();
            }
        }
    }
}
