/*
 * Stand-in for umeng social's UMQQSsoHandler (the SDK is not served): the QQ sign-in handler.
 * Signing out of QQ forgets the local QQ authorisation.
 */
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

public class UMQQSsoHandler extends UMSsoHandler {
    private final Context context;

    public UMQQSsoHandler(Context context) {
        super(5658);
        this.context = context.getApplicationContext();
    }

    public void logout() {
        OauthHelper.remove(context, SHARE_MEDIA.QQ);
    }
}
