/*
 * Stand-in for umeng social's UMServiceFactory (the SDK is not served).
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
