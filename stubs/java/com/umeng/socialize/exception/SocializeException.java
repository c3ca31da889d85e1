/*
 * Stand-in for umeng social's SocializeException (the SDK is not served).
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
