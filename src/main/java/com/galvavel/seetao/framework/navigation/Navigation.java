/*
 * Static helpers that open pages and route app links. Push and present requests go to a context
 * implementing NavigationInterface when there is one. Otherwise the context is cast to
 * FragmentActivity and the page is launched in a new ContainerActivity, with the page's class
 * name, arguments and transition style packed into the Intent and the matching enter animation
 * applied. applyPopTransition supplies the exit animation for each style. handleUri and
 * handleUriWithTitle map paths on one host to page openers and report whether they handled the
 * link.
 */
package com.galvavel.seetao.framework.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.PlayItemPageFragment;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.TopicReviewListPageFragment;
import com.galvavel.seetao.ui.VotePageFragment;
import com.galvavel.seetao.ui.web.WebPageFragment;
import com.galvavel.seetao.utils.AppUtils;

public class Navigation {

	/**
	 * Intent extra keys, read back by ContainerActivity.onCreate.
	 */
	static final String fragmentClassNameKey = "KeyFragmentClassName";
	static final String fragmentArgsKey = "KeyFragmentArgs";
	static final String transitionStyleKey = "KeyTransitionStyle";

	/**
	 * TRANSITION_DEFAULT, or any value outside 0 to 2, makes both transition switches apply no
	 * custom animation.
	 */
	public static final int TRANSITION_DEFAULT = -1;
	public static final int TRANSITION_NONE = 0;
	public static final int TRANSITION_PUSH = 1;
	public static final int TRANSITION_PRESENT = 2;

	private static final String TAG = "Navigation";

	public interface ContainerInterface {
		public PageFragment getCurrentFragment();
	}

	public interface NavigationInterface {
		public void pushPage(PageFragment fragment);

		public void presentPage(PageFragment fragment);

		public void closePage();
	}

	/**
	 * When the context is not a NavigationInterface it must be a FragmentActivity, or the cast
	 * throws ClassCastException.
	 */
	public static void pushFragment(Context context, PageFragment fragment) {
		NavigationInterface navigationInterface = asNavigationInterface(context);
		if (navigationInterface != null) {
			navigationInterface.pushPage(fragment);
		}
		else {
			FragmentActivity activity = (FragmentActivity) context;
			pushFragmentIn(activity, fragment);
		}
	}

	public static void presentFragment(Context context, PageFragment fragment) {
		NavigationInterface navigationInterface = asNavigationInterface(context);
		if (navigationInterface != null) {
			navigationInterface.presentPage(fragment);
		}
		else {
			FragmentActivity activity = (FragmentActivity) context;
			presentFragmentIn(activity, fragment);
		}
	}

	/**
	 * The fragment must be attached, since its activity is used directly; a ContainerActivity
	 * handles closePage by finishing.
	 */
	public static void goBack(PageFragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if (activity instanceof NavigationInterface) {
			((NavigationInterface) activity).closePage();
		}
		else {
			activity.onBackPressed();
		}
	}

	public static boolean handleUri(Context context, String uri) {
		boolean isHadled = false;
		Uri uriParsed = Uri.parse(uri);
		if (uriParsed != null) {
			String host = uriParsed.getHost();
			if (host == null || host.length() == 0 || !host.equals("app.example")) {
				return isHadled;
			}
			String path = uriParsed.getPath();
			if ("/web".equals(path)) {
				String url = uriParsed.getQueryParameter("url");
				if (url != null) {
					// Absent parameters give false, and so do the values false and 0; for example
					// isGame=1 gives true.
					boolean isFullScreen = uriParsed.getBooleanQueryParameter("isFullScreen", false);
					boolean isGame = uriParsed.getBooleanQueryParameter("isGame", false);
					WebPageFragment.WebConfig config = new WebPageFragment.WebConfig();
					config.isGame = isGame;
					config.isFullScreen = isFullScreen;
					config.showTitleBar = false;
					WebPageFragment.open(context, url, config);

					isHadled = true;
				}
			}
			else {
				// id stays null when the query lacks it and is passed on as is.
				String id = uriParsed.getQueryParameter("id");
				if ("/program".equals(path)) {
					ProgramPageFragment.openProgram(context, id);
					isHadled = true;
				}
				else if ("/still".equals(path)) {
					StillPageFragment.openStill(context, id);
					isHadled = true;
				}
				else if ("/playItem".equals(path)) {
					PlayItemPageFragment.start(context, id);
					isHadled = true;
				}
				else if ("/vote".equals(path)) {
					VotePageFragment.open(context, id);
					isHadled = true;
				}
				else if ("/topic".equals(path)) {
					String topic = uriParsed.getQueryParameter("topic");
					TopicReviewListPageFragment.open(context, topic);
					isHadled = true;
				}
				else if ("/program_comment_list".equals(path)) {
					String input = uriParsed.getQueryParameter("input");
					// An empty input is passed on as null.
					ProgramPageFragment.openProgramWithText(context, id, true, TextUtils.isEmpty(input) ? null : input);
					isHadled = true;
				}
				else if (path != null && path.length() > 0) {
					Toast.makeText(context, R.string.not_support_version, Toast.LENGTH_SHORT).show();
					WebPageFragment.openUrl(context, AppUtils.getBaseUrl());
					isHadled = true;
				}
			}
		}
		return isHadled;
	}

	/**
	 * Same routing as handleUri except for /web, which passes pageTitle to
	 * WebPageFragment.openWithTitle; a change to one routing table has to be copied to the other.
	 */
	public static boolean handleUriWithTitle(Context context, String uri, String pageTitle) {
		boolean isHadled = false;
		Uri uriParsed = Uri.parse(uri);
		if (uriParsed != null) {
			String host = uriParsed.getHost();
			if (host == null || host.length() == 0 || !host.equals("app.example")) {
				return isHadled;
			}
			String path = uriParsed.getPath();
			if ("/web".equals(path)) {
				String url = uriParsed.getQueryParameter("url");
				if (url != null) {
					boolean isFullScreen = uriParsed.getBooleanQueryParameter("isFullScreen", false);
					boolean isGame = uriParsed.getBooleanQueryParameter("isGame", false);
					WebPageFragment.WebConfig config = new WebPageFragment.WebConfig();
					config.isGame = isGame;
					config.isFullScreen = isFullScreen;
					config.showTitleBar = false;
					WebPageFragment.openWithTitle(context, url, pageTitle, config);
					isHadled = true;
				}
			}
			else {
				String id = uriParsed.getQueryParameter("id");
				if ("/program".equals(path)) {
					ProgramPageFragment.openProgram(context, id);
					isHadled = true;
				}
				else if ("/still".equals(path)) {
					StillPageFragment.openStill(context, id);
					isHadled = true;
				}
				else if ("/playItem".equals(path)) {
					PlayItemPageFragment.start(context, id);
					isHadled = true;
				}
				else if ("/vote".equals(path)) {
					VotePageFragment.open(context, id);
					isHadled = true;
				}
				else if ("/topic".equals(path)) {
					String topic = uriParsed.getQueryParameter("topic");
					TopicReviewListPageFragment.open(context, topic);
					isHadled = true;
				}
				else if ("/program_comment_list".equals(path)) {
					String input = uriParsed.getQueryParameter("input");
					ProgramPageFragment.openProgramWithText(context, id, true, TextUtils.isEmpty(input) ? null : input);
					isHadled = true;
				}
				else if (path != null && path.length() > 0) {
					Toast.makeText(context, R.string.not_support_version, Toast.LENGTH_SHORT).show();
					WebPageFragment.openUrl(context, AppUtils.getBaseUrl());
					isHadled = true;
				}
			}
		}
		return isHadled;
	}

	private static final NavigationInterface asNavigationInterface(Context context) {
		if (context instanceof NavigationInterface) {
			return (NavigationInterface) context;
		}
		return null;
	}

	/**
	 * Forces the fragment's style to TRANSITION_PUSH and adds a back-stack entry with the push and
	 * pop animations, so popping the back stack brings back the previous fragment in containerId.
	 */
	static void replaceFragment(FragmentManager manager, PageFragment fragment, int containerId) {
		fragment.setTransitionStyle(TRANSITION_PUSH);

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.addToBackStack(null);
		transaction.setCustomAnimations(R.anim.push_enter, R.anim.push_exit, R.anim.pop_enter, R.anim.pop_exit);
		transaction.replace(containerId, fragment);
		transaction.commit();
	}

	static void replaceFragmentIn(FragmentActivity activity, PageFragment fragment, int containerId) {
		FragmentManager manager = activity.getSupportFragmentManager();
		replaceFragment(manager, fragment, containerId);
	}

	static void pushFragmentIn(FragmentActivity activity, PageFragment fragment) {
		if (!fragment.coversBottomBar()) { // 在Activity模式下不能显示BottomBar，给出提示
			Log.d(TAG, "Page " + fragment.toString() + " will cover the bottom bar");
		}
		startContainer(activity, fragment, TRANSITION_PUSH);
	}

	static void presentFragmentIn(FragmentActivity activity, PageFragment fragment) {
		startContainer(activity, fragment, TRANSITION_PRESENT);
	}

	/**
	 * Stores TRANSITION_PUSH, which startContainer then overwrites. Only the class name and
	 * arguments travel, so ContainerActivity builds a new instance, and state held in fields but
	 * not in the arguments does not reach it.
	 */
	public static Intent createIntent(Activity activity, PageFragment fragment) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtra(fragmentClassNameKey, fragment.getClass().getName());
		intent.putExtra(transitionStyleKey, TRANSITION_PUSH);
		Bundle bundle = fragment.getArguments();
		if (bundle != null) {
			intent.putExtra(fragmentArgsKey, bundle);
		}
		return intent;
	}

	private static void startContainer(Activity activity, PageFragment fragment, int transitionStyle) {
		Intent intent = createIntent(activity, fragment);
		// Overwrites the push style set by createIntent; presentFragmentIn ends with
		// TRANSITION_PRESENT (2) in the extra, so ContainerActivity.finish later plays fade_in
		// with dismiss.
		intent.putExtra(transitionStyleKey, transitionStyle);
		Bundle bundle = fragment.getArguments();
		if (bundle != null) {
			intent.putExtra(fragmentArgsKey, bundle);
		}
		activity.startActivity(intent);
		// overridePendingTransition has to follow startActivity directly to take effect.
		switch (transitionStyle) {
		case TRANSITION_NONE:
			activity.overridePendingTransition(0, 0);
			break;
		case TRANSITION_PUSH:
			activity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
			break;
		case TRANSITION_PRESENT:
			activity.overridePendingTransition(R.anim.present, android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Exit counterpart of the enter animations in startContainer, called right after finish.
	 */
	static void applyPopTransition(FragmentActivity activity, int transitionStyle) {
		switch (transitionStyle) {
		case TRANSITION_NONE:
			activity.overridePendingTransition(0, 0);
			break;
		case TRANSITION_PUSH:
			activity.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
			break;
		case TRANSITION_PRESENT:
			activity.overridePendingTransition(android.R.anim.fade_in, R.anim.dismiss);
			break;
		default:
			break;
		}
	}
}
