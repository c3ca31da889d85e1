/*
 * Stand-in for umeng social's UMSocialService (the SDK is not served). No network and no sign-in
 * or share service: authorisation completes with a local account (uid, access token, expiry) for
 * any platform; removing it completes; the share board is a plain list of the platforms; a share
 * is written to the log and reported to the listener as a success.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.OauthHelper;

import java.util.UUID;

public class UMSocialService {
    private static final String TAG = "UMSocialService";
    /** Lifetime of a local account's token: 30 days. */
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    private final SocializeEntity entity = new SocializeEntity();
    private String shareContent;
    private UMImage shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform,
                              SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        if (platform == null) {
            listener.onError(new SocializeException("no platform to authorize"), platform);
            return;
        }
        String uid = OauthHelper.getUsid(context, platform);
        Bundle account = new Bundle();
        account.putString("uid", uid != null ? uid : UUID.randomUUID().toString().replace("-", ""));
        account.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        account.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        OauthHelper.saveAccessToken(context, platform, account);
        listener.onComplete(account, platform);
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        OauthHelper.remove(context, platform);
        listener.onComplete(StatusCode.ST_CODE_SUCCESSED, entity);
    }

    public void setShareContent(String text) {
        shareContent = text;
    }

    public void setShareMedia(UMImage image) {
        shareMedia = image;
    }

    /** Shows the share board; the platform picked there gets the share. */
    public void openShare(final Activity activity, final SocializeListeners.SnsPostListener listener) {
        final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Share to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postShare(activity, platforms[which], listener);
                    }
                })
                .show();
    }

    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        Log.i(TAG, "share to " + platform + ": " + shareContent + " [" + shareMedia + "]");
        listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
    }
}
