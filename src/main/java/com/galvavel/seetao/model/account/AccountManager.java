/*
 * Holds the signed-in user for the app, restores it from shared preferences when init builds the
 * singleton, and writes it back after each sign-in, sign-out or profile update. Phone sign-in and
 * third-party sign-in both go through SignInLoader. On success they set user, broadcast
 * ACTION_USER_CHANGED with the user as JSON, persist it and notify an OnUserLoginListener.
 * Failures notify with null and clear third-party authorization. getInstance returns null until
 * init has run. The manager listens on the event bus for profile edits posted by User, and
 * SignInEventWrapper carries a sign-in page's result back to the listener that asked for sign-in.
 */
package com.galvavel.seetao.model.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.SignInLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.me.SignInPageFragment;
import com.galvavel.seetao.ui.widgets.AlertDialogView;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class AccountManager {
    /**
     * Account type codes: the first three map to share media in toShareMedia, while
     * ACCOUNT_TYPE_OTHER maps to none, so authorizeThirdParty rejects it.
     */
    public static final int ACCOUNT_TYPE_SINA = 0;
    public static final int ACCOUNT_TYPE_QQ = 1;
    public static final int ACCOUNT_TYPE_WEIXIN = 2;
    public static final int ACCOUNT_TYPE_OTHER = 3;

    /**
     * Broadcast action sent by broadcastUserChanged; the KEY_LATEST_USER extra holds the current
     * user as JSON, which is the JSON of a null user after sign-out.
     */
    public static final String ACTION_USER_CHANGED = "com.galvavel.seetao.UserChangedAction";
    public static final String KEY_LATEST_USER = "KeyLatestUser";

    private static final boolean DEBUG = false;
    private static final String TAG = "AccountManager";
    /**
     * Set only by init; getInstance returns null until init has been called.
     */
    private static AccountManager instance;

    private static final String PREFERENCES_NAME = "user_preference";
    private static final String KEY_CURRENT_USER = "current_user";
    /**
     * Uses the shared entity Gson instance, so stored and broadcast JSON follow the same mapping
     * as other entities.
     */
    private static Gson gson = Entity.GSON;
    private Context context;

    private SignInLoader signInLoader;

    /**
     * Current signed-in user, or null when signed out. Sign-in replaces it, sign-out clears it,
     * and setUser updates it in place.
     */
    User user;

    /**
     * Each call replaces the singleton with a new manager, which reloads the user and registers on
     * the event bus again.
     */
    public static void init(Context context) {
        instance = new AccountManager(context);
    }

    private AccountManager(Context context) {
        // Keeps the application context so the long-lived singleton does not hold the caller's
        // activity.
        this.context = context.getApplicationContext();
        // Restores the persisted user before getUser can be called.
        loadUser();

        signInLoader = new SignInLoader();
        // Registration lets onUserProfileUpdated receive profile events for as long as the bus
        // holds this manager.
        EventBus.getBus().register(this);
    }

    public User getUser() {
        return user;
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Asks the loader to send an SMS code to phone; the loader's status or error code goes to
     * listener.
     */
    public void checkSignInStatus(String phone, Loader.Listener<Loader.Status> listener) {
        signInLoader.sendSmsCode(phone, listener);
    }

    public void signIn(final Activity activity, String phone, String code,
                       final OnUserLoginListener listener) {
        // On success the user is stored, broadcast and persisted before the listener is called, so
        // listener code already sees it through getUser.
        signInLoader.signIn(phone, code, new Loader.Listener<User>() {
            @Override
            public void onResult(User user) {
                AccountManager.this.user = user;
                broadcastUserChanged(activity);
                saveUser();

                if (listener != null) {
                    listener.onUserLogin(user);
                }

                Map<String, String> map = new HashMap<>();
                map.put("result", "success");
                Analytics.onEventWithMap(activity, "sign_in", map);
            }

            @Override
            public void onError(int errorCode) {
                // Failure reports null to the listener, shows the loader's message for the code,
                // and clears any third-party authorization.
                if (listener != null) {
                    listener.onUserLogin(null);
                }

                String message = SignInLoader.getErrorMessage(activity, errorCode);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                clearThirdPartyAuth(activity);

                Map<String, String> map = new HashMap<>();
                map.put("result", "failure");
                Analytics.onEventWithMap(activity, "sign_in", map);
            }
        });
    }

    // the server reports an expired token with this error code
    public boolean isTokenExpired(int errorCode) {
        return errorCode == Loader.loginRequiredCode;
    }

    /**
     * Handle expired token and show message
     *
     * @return If token is expired, return true, otherwise, return false
     */
    public boolean handleTokenExpired(Activity activity, int errorCode) {
        boolean result = false;

        // Returning true tells callers that the user has already been signed out here.
        if (isTokenExpired(errorCode)) {
            Toast.makeText(activity, R.string.error_token_expired, Toast.LENGTH_SHORT).show();
            signOut(activity);
            result = true;
        }
        return result;
    }

    public void signOut(Activity activity) {
        // The server sign-out request is fire-and-forget: both callbacks are empty, and the local
        // sign-out below runs without waiting for them.
        String url = signInLoader.getUrlBuilder().getSignOutUrl();
        signInLoader.load(url, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(Loader.Status status) {
            }

            @Override
            public void onError(int errorCode) {
            }
        }, Loader.Status.class);

        clearThirdPartyAuth(activity);

        // Clearing user before the broadcast means receivers get the JSON for null; saveUser then
        // removes the stored entry.
        user = null;
        broadcastUserChanged(activity);
        Analytics.onEvent(activity, "sign_out");

        saveUser();
    }

    void clearThirdPartyAuth(Activity activity) {
        // Sets up the same share service and handlers as authorizeThirdParty, so the stored
        // authorization can be deleted.
        final UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        Socialize.authorizeQQ(activity);
        Socialize.authorizeSina(activity);
        Socialize.createWeixinHandler(activity);

        SocializeListeners.SocializeClientListener listener = new SocializeListeners.SocializeClientListener() {
            @Override
            public void onStart() {}
            @Override
            public void onComplete(int i, SocializeEntity socializeEntity) {
                // Runs once for each deleteOauth completion: it looks up the SSO handler stored
                // under this key and logs it out when present.
                UMQQSsoHandler handler = (UMQQSsoHandler) service.getConfig().getSsoHandler(5658);
                if (handler != null) {
                    handler.logout();
                }
            }
        };

        service.deleteOauth(activity, SHARE_MEDIA.SINA, listener);
        service.deleteOauth(activity, SHARE_MEDIA.QQ, listener);
    }

    public void saveUser() {
        // commit writes synchronously, so the stored user is current once this returns. A null
        // user removes the key instead of storing JSON.
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (user == null) {
            editor.remove(KEY_CURRENT_USER);
        } else {
            editor.putString(KEY_CURRENT_USER, gson.toJson(user));
        }
        editor.commit();
    }

    /**
     * Make sure that a user is signed in
     *
     * @param listener receives the signed in user, or null if signing in is declined or fails
     * @return true if we have a signed in user, otherwise show a dialog
     */
    public boolean ensureSignedIn(Activity activity, OnUserLoginListener listener) {
        boolean signedIn;
        // With a user, the listener is called synchronously and the result is true. Otherwise the
        // dialog is shown, the result is false, and the listener hears later from the dialog or
        // SignInEventWrapper.
        if (user != null) {
            if (listener != null) {
                listener.onUserLogin(user);
            }
            signedIn = true;
        } else {
            showSignInDialog(activity, listener);
            signedIn = false;
        }

        return signedIn;
    }

    public boolean ensureSignedIn(Activity activity) {
        return ensureSignedIn(activity, null);
    }

    /**
     * Show a sign in dialog
     */
    public boolean showSignInDialog(final Activity activity, final OnUserLoginListener listener) {
        // Button 0 registers the listener with SignInEventWrapper and opens the sign-in page.
        // Button 1, or cancelling the dialog, reports null at once.
        AlertDialogView alertDialog = AlertDialogView.create2(activity);
        alertDialog.setTitle(R.string.sign_in_alert_title);
        alertDialog.setButtonsFromResources(new int[] {R.string.ok, R.string.cancel});
        alertDialog.setOnButtonClickListener(new AlertDialogView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 0) {
                    // Registering before the page is pushed means the wrapper is subscribed when
                    // the page posts its SignInEvent. It also drops any earlier pending listener.
                    SignInEventWrapper.register(listener);
                    SignInPageFragment signInPageFragment = new SignInPageFragment();
                    Navigation.pushFragment((Context) activity, (PageFragment) signInPageFragment);
                } else if (which == 1) {
                    if (listener != null) {
                        listener.onUserLogin(null);
                    }
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onUserLogin(null);
                }
            }
        });
        alertDialog.show();
        // Returns false because no user is signed in yet; the outcome arrives through listener.
        return false;
    }

    public void signInWithThirdParty(Activity activity, int accountType) {
        // No listener is passed, so the caller learns the outcome only from the
        // ACTION_USER_CHANGED broadcast and the toasts.
        authorizeThirdParty(activity, accountType, null);
    }

    public void setUser(User user) {
        // If a user already exists, it is updated in place with copy, so every holder of that same
        // User reference sees the new fields; the result is then persisted.
        if (this.user == null) {
            this.user = user;
        } else {
            this.user.copy(user);
        }
        saveUser();
    }

    public void authorizeThirdParty(final Activity activity,
                                    final int accountType,
                                    final OnUserLoginListener listener) {
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        Socialize.authorizeQQ(activity);
        Socialize.authorizeSina(activity);
        // Handlers are set up before each authorization. Only the Weixin handler is kept, to check
        // whether its client is installed.
        UMWXHandler handler = Socialize.createWeixinHandler(activity);

        final SHARE_MEDIA shareMedia = toShareMedia(accountType);
        // ACCOUNT_TYPE_OTHER, or any code without a mapping, stops here after logging, with no
        // toast and no listener call.
        if (shareMedia == null) {
            Log.e(TAG, "not support accountType in third party sign in");
            return;
        }

        if (accountType == ACCOUNT_TYPE_WEIXIN && !handler.isClientInstalled()) {
            Toast.makeText(activity, R.string.weixin_client_not_installed, Toast.LENGTH_SHORT).show();
        } else {
            SocializeListeners.UMAuthListener listener2 = new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                    // Providers return the account id under different keys: uid is tried first,
                    // then open_id when uid is empty. For example, a bundle with an empty uid and
                    // a set open_id uses the open_id value.
                    String accessKey = bundle.getString("uid");
                    if (TextUtils.isEmpty(accessKey)) {
                        accessKey = bundle.getString("open_id");
                    }

                    String accessToken = bundle.getString("access_token");
                    // The token uses the same fallback: access_token first, then access_key when
                    // it is null or empty. expires_in is passed on as is, even when absent.
                    if (accessToken == null || accessToken.length() == 0) {
                        accessToken = bundle.getString("access_key");
                    }

                    String expiresIn = bundle.getString("expires_in");
                    signInWithToken(activity, accountType, accessKey, accessToken, expiresIn, listener);
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA share_media) {
                    // Authorization errors never reach listener; they show a toast and report -1
                    // as the code to analytics.
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.error_sign_in, Toast.LENGTH_SHORT).show();
                    Analytics.onThirdPartyFailure(activity, "sign_in", accountType, -1);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            };
            service.doOauthVerify(activity, shareMedia, listener2);
        }
    }

    SHARE_MEDIA toShareMedia(int accountType) {
        // Stays null for ACCOUNT_TYPE_OTHER and any code without a case.
        SHARE_MEDIA shareMedia = null;
        switch (accountType) {
            case ACCOUNT_TYPE_SINA:
                shareMedia = SHARE_MEDIA.SINA;
                break;
            case ACCOUNT_TYPE_QQ:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case ACCOUNT_TYPE_WEIXIN:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
        }
        return shareMedia;
    }

    final void signInWithToken(final Activity activity,
                               final int accountType,
                               String accessKey, String accessToken, String expiresIn,
                               final OnUserLoginListener listener) {
        showSignInProgress(activity);
        // The login URL carries the provider id, token and expiry, and the server answers with the
        // app User. Unlike phone sign-in, success here shows a toast and calls the listener after
        // saveUser.
        String url = signInLoader.getUrlBuilder().getLoginUrl(accountType, accessKey, accessToken, expiresIn);
        signInLoader.load(url, new Loader.Listener<User>() {

            @Override
            public void onResult(User user) {
                AccountManager.this.user = user;
                broadcastUserChanged(activity);

                Toast.makeText(activity, R.string.sign_in_success, Toast.LENGTH_SHORT).show();

                Analytics.onThirdPartySuccess(activity, "sign_in", accountType);
                saveUser();
                if (listener != null) {
                    listener.onUserLogin(AccountManager.this.user);
                }
            }

            @Override
            public void onError(int errorCode) {
                showSignInError(activity);
                Analytics.onThirdPartyFailure(activity, "sign_in", accountType, errorCode);
                if (listener != null) {
                    listener.onUserLogin(null);
                }

                // Provider authorization is cleared only after the listener has been told null.
                clearThirdPartyAuth(activity);
            }
        }, User.class);
    }

    private void loadUser() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // No entry exists on first run or after sign-out, so user stays null.
        String latest = prefs.getString(KEY_CURRENT_USER, null);
        if (latest != null) {
            user = gson.fromJson(latest, User.class);
        }
    }

    static void showSignInError(Activity activity) {
        Toast.makeText(activity, R.string.error_sign_in, Toast.LENGTH_SHORT).show();
    }

    private static void showSignInProgress(Activity activity) {
        Toast.makeText(activity, R.string.sign_in_progress, Toast.LENGTH_SHORT).show();
    }

    private void broadcastUserChanged(Context context) {
        Intent intent = new Intent(ACTION_USER_CHANGED);
        intent.putExtra(KEY_LATEST_USER, gson.toJson(user));
        // Only receivers registered at runtime get the broadcast, and setPackage limits delivery
        // to this app.
        intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Subscribe
    public void onUserProfileUpdated(User.UserProfileUpdateEvent userProfileUpdateEvent) {
        // User.equals compares uid, so the event applies only to a user with the current uid. With
        // user null it never matches, because equals(null) is false.
        if(userProfileUpdateEvent.user.equals(user)) {
            setUser(userProfileUpdateEvent.user);
        }
    }

    public interface OnUserLoginListener {
        void onUserLogin(User user);
    }

    /**
     * Holds at most one pending sign-in listener. It forwards the sign-in page's SignInEvent to
     * that listener, then unregisters after the first event.
     */
    static class SignInEventWrapper {
        static SignInEventWrapper instance;
        private OnUserLoginListener listener;

        public SignInEventWrapper(OnUserLoginListener listener) {
            this.listener = listener;
            EventBus.getBus().register(this);
        }

        public static SignInEventWrapper register(OnUserLoginListener listener) {
            // A newer request replaces an older one: the old listener is dropped without being
            // called, and its bus subscription is removed.
            if (instance != null) {
                instance.listener = null;
                EventBus.getBus().unregister(instance);
            }

            instance = new SignInEventWrapper(listener);
            return instance;
        }

        @Subscribe
        public void onSignInEvent(SignInPageFragment.SignInEvent signInEvent) {
            // needsLogin means sign-in did not finish, so null is reported; otherwise the event's
            // user is passed on.
            if(signInEvent.needsLogin) {
                if (listener != null) {
                    listener.onUserLogin(null);
                }
            } else {
                if(listener != null) {
                    listener.onUserLogin(signInEvent.user);
                }
            }
            // Unregistering and clearing the static slot mean the wrapper handles exactly one
            // sign-in result.
            EventBus.getBus().unregister(this);
            instance = null;
        }
    }
}
