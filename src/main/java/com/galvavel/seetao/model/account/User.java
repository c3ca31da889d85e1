/*
 * Models a signed-in account as a Gson-mapped entity with uid, token, nickname, gender and image,
 * and sends profile edits to the server's update-user-info endpoint. Each update sends uid, device
 * id and token, plus the changed field or file. On success it changes this object's field, posts a
 * UserProfileUpdateEvent, and calls the listener. AccountManager receives that event and saves the
 * change. Equality depends on uid alone, which is how AccountManager matches these events to its
 * stored user.
 */
package com.galvavel.seetao.model.account;

import android.content.Context;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.network.UrlBuilder;

import java.io.File;
import java.util.HashMap;

public class User extends Entity {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public String uid;
    public String token;
    public String nickname;
    /**
     * Any value other than GENDER_MALE or GENDER_FEMALE shows as unknown in getLocalizedGender.
     */
    public int gender = GENDER_UNKNOWN;
    public String image;

    public String getLocalizedGender(Context context) {
        String myGender;
        switch (gender) {
            case GENDER_MALE:
                myGender = context.getString(R.string.male);
                break;
            case GENDER_FEMALE:
                myGender = context.getString(R.string.female);
                break;
            case GENDER_UNKNOWN:
            default:
                myGender = context.getString(R.string.unknown);
                break;
        }
        return myGender;
    }

    public static class UserProfileUpdateEvent {
        public User user;
        public UserProfileUpdateEvent(User user) {
            this.user = user;
        }
    }

    public interface UserProfileUpdateListener {
        void onSuccess(User user);
        void onError(int errorCode);
    }

    public void updateUserNickName(final String newNickName, final UserProfileUpdateListener listener) {
        Loader loader = new Loader();
        String url = loader.getUrlBuilder().getUpdateUserInfoUrl();
        HashMap<String, String> params = commonParams();
        params.put("nickName", newNickName);
        loader.uploadFiles(url, params, null, new Loader.Listener<User>() {
            @Override
            public void onResult(User user) {
                // The nickname comes from the value sent, not from the response. The avatar and
                // gender updates take the server's value instead.
                User.this.nickname = newNickName;
                UserProfileUpdateEvent userProfileUpdateEvent = new UserProfileUpdateEvent(User.this);
                EventBus.getBus().post(userProfileUpdateEvent);
                if (listener != null) {
                    // listener receives the response User, not this object.
                    listener.onSuccess(user);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        }, User.class);
    }

    public void updateUserAvatar(File pictureFile, final UserProfileUpdateListener listener) {
        Loader loader = new Loader();
        String url = loader.getUrlBuilder().getUpdateUserInfoUrl();
        HashMap<String, String> params = commonParams();
        HashMap<String, File> files = new HashMap<>();
        files.put("avatar", pictureFile);
        loader.uploadFiles(url, params, files, new Loader.Listener<User>() {
            @Override
            public void onResult(User user) {
                // Only image is copied from the response; the other fields of this object stay as
                // they were.
                User.this.image = user.image;
                UserProfileUpdateEvent userProfileUpdateEvent = new UserProfileUpdateEvent(User.this);
                EventBus.getBus().post(userProfileUpdateEvent);
                if (listener != null) {
                    listener.onSuccess(user);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        }, User.class);
    }

    public void updateUserGender(final int newGenderValue, final UserProfileUpdateListener listener) {
        Loader loader = new Loader();
        String url = loader.getUrlBuilder().getUpdateUserInfoUrl();
        HashMap<String, String> params = commonParams();
        // Gender is sent as a decimal string; for example, GENDER_FEMALE becomes "2".
        params.put("gender", Integer.toString(newGenderValue));
        loader.uploadFiles(url, params, null, new Loader.Listener<User>() {
            @Override
            public void onResult(User user) {
                User.this.gender = user.gender;
                // Unlike the other updates, the listener runs before the event is posted, so it
                // runs before AccountManager has saved the change.
                if(listener != null) {
                    listener.onSuccess(user);
                }
                UserProfileUpdateEvent userProfileUpdateEvent = new UserProfileUpdateEvent(User.this);
                EventBus.getBus().post(userProfileUpdateEvent);
            }

            @Override
            public void onError(int errorCode) {
                if(listener != null) {
                    listener.onError(errorCode);
                }
            }
        }, User.class);
    }

    @Override
    public boolean equals(Object object) {
        // Two users are equal only when the other's uid is non-null and matches this uid. If both
        // uids are null, only the same object counts as equal.
        return object == this || object != null && object instanceof User && ((User) object).uid != null
                && ((User) object).uid.equals(uid);
    }

    /**
     * uid and token may be null when unset, but the map still holds their keys.
     */
    HashMap<String, String> commonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("did", UrlBuilder.getDeviceId());
        params.put("token", token);
        return params;
    }

    /**
     * Overwrites every field with the other user's values, nulls included; AccountManager.setUser
     * uses this to update its user in place.
     */
    public void copy(User user) {
        uid = user.uid;
        token = user.token;
        image = user.image;
        nickname = user.nickname;
        gender = user.gender;
    }
}
