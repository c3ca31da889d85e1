/*
 * Stand-in for umeng social's SHARE_MEDIA (the SDK is not served): the platforms the app names.
 */
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
