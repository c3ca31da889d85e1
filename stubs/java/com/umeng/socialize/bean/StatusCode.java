/*
 * Stand-in for umeng social's StatusCode (the SDK is not served): the status of a completed call.
 */
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_ERROR_CANCEL = 40000;
}
