/*
 * Stand-in for umeng social's SinaSsoHandler (the SDK is not served): the Weibo sign-in handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5650);
    }
}
